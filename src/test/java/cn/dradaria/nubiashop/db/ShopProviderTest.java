/*
 * Saves offers through ChoicenessDbHelper and reads them back by type and by the recommend query.
 * Only offers whose start and end enclose the present time come back, and an image saved twice is
 * kept once. clearChoicenessList then leaves nothing to read.
 */
package cn.dradaria.nubiashop.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import cn.dradaria.nubiashop.model.ChoicenessBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stored offers, kept through the app's content provider. */
@RunWith(RobolectricTestRunner.class)
public class ShopProviderTest {

    private static ChoicenessBean offer(String image, int position, long start, long end) {
        ChoicenessBean bean = new ChoicenessBean();
        bean.setTitle("offer " + image);
        bean.setImage(image);
        bean.setLink("http://127.0.0.1:18080/h5/" + image);
        bean.setPosition(position);
        bean.setStartTime(start);
        bean.setEndTime(end);
        return bean;
    }

    @Test
    public void storedOffersComeBackWhileTheyRun() {
        Application app = RuntimeEnvironment.getApplication();
        // Seconds since the epoch, like the offers' start and end times: a, c and d run from a
        // minute ago to a minute ahead, while b starts a minute ahead and is not yet running.
        long now = System.currentTimeMillis() / 1000;
        List<ChoicenessBean> offers = new ArrayList<ChoicenessBean>();
        offers.add(offer("a.png", ChoicenessBean.SLIDE, now - 60, now + 60));
        offers.add(offer("b.png", ChoicenessBean.SLIDE, now + 60, now + 120));
        offers.add(offer("c.png", ChoicenessBean.RECOMMEND_RIGHT_TOP, now - 60, now + 60));
        offers.add(offer("d.png", ChoicenessBean.RECOMMEND_LEFT, now - 60, now + 60));
        // the same image again is kept once
        offers.add(offer("a.png", ChoicenessBean.SLIDE, now - 60, now + 60));
        ChoicenessDbHelper.saveChoicenessList(app, offers);

        List<ChoicenessBean> slides = ChoicenessDbHelper.queryChoicenessListByType(app, ChoicenessBean.SLIDE);
        // Only a.png: b.png has not started and the second a.png was dropped.
        assertEquals(1, slides.size());
        assertEquals("offer a.png", slides.get(0).getTitle());
        List<ChoicenessBean> recommended = ChoicenessDbHelper.queryChoicenessByRecommend(app);
        // c.png and d.png both count as recommended, with the RECOMMEND_LEFT one first.
        assertEquals(2, recommended.size());
        assertEquals("d.png", recommended.get(0).getImage());

        ChoicenessDbHelper.clearChoicenessList(app);
        assertEquals(0, ChoicenessDbHelper.queryChoicenessListByType(app, ChoicenessBean.SLIDE).size());
    }
}
