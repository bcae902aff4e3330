/*
 * Shows a swipeable welcome guide in full screen with the status and navigation bars hidden. A
 * ViewPager fed by a fragment adapter reports page changes to a listener, which marks the selected
 * page's indicator dot with the "now" image and shows the start button only on page 3. Pressing
 * start opens MainActivity, passing on any data URI from the launching intent as a VIEW action,
 * stores "firstapp" as false and closes this screen. On destroy the indicator images are cleared.
 */
package cn.dradaria.nubiashop.welcome;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.utils.PrefEditor;
import cn.dradaria.nubiashop.utils.ResourceUtils;

public class WelcomeActivity extends FragmentActivity {

    private Button startButton;
	private ViewPager viewPager;
	
	//以下活动界面滑动状态指示器
	private ImageView page0Indicator;
	private ImageView page1Indicator;
	private ImageView page2Indicator;
	private ImageView page3Indicator;
    
    /**
     * Runs on every layout inflation, so immersive mode is set again whenever the content is
     * replaced; FLAG_FULLSCREEN is both value and mask, so no other window flag changes.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        int currentFlag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(currentFlag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is added, so this has to stay ahead of
        // setContentView or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.shop_welcome);
		
        // The listener is attached after setCurrentItem(0), so no selection callback fires before
        // the indicator fields below are assigned.
        initViewPager();
        startButton = (Button) findViewById(R.id.start);
        // Stays hidden until the last page is selected.
        startButton.setVisibility(View.GONE);
		
        page0Indicator = (ImageView) findViewById(R.id.page0);
        page1Indicator = (ImageView) findViewById(R.id.page1);
    	page2Indicator = (ImageView) findViewById(R.id.page2);
    	page3Indicator = (ImageView) findViewById(R.id.page3);
    }
    
    private void initViewPager() {
    	viewPager = (ViewPager) findViewById(R.id.shop_welcome_viewpager);
    	MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // Keeps up to three pages on each side of the current one alive, so nearby fragments are
        // not recreated while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }
    
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Hidden on every selection so that only case 3 shows it; swiping back from page 3 to
			// page 2 hides it again.
			startButton.setVisibility(View.GONE);
			// Only the selected dot and its direct neighbours are updated; selecting 2, for
			// example, sets page2 to "now" and resets page1 and page3.
			switch (position) {
			case 0:
				page0Indicator.setImageDrawable(ResourceUtils.getDrawable(WelcomeActivity.this, R.drawable.ztemt_page_now));
				page1Indicator.setImageDrawable(ResourceUtils.getDrawable(WelcomeActivity.this, R.drawable.ztemt_page));
				break;
			case 1:
				page1Indicator.setImageDrawable(ResourceUtils.getDrawable(WelcomeActivity.this, R.drawable.ztemt_page_now));
				page0Indicator.setImageDrawable(ResourceUtils.getDrawable(WelcomeActivity.this, R.drawable.ztemt_page));
				page2Indicator.setImageDrawable(ResourceUtils.getDrawable(WelcomeActivity.this, R.drawable.ztemt_page));
				break;
			case 2:
				page2Indicator.setImageDrawable(ResourceUtils.getDrawable(WelcomeActivity.this, R.drawable.ztemt_page_now));
				page1Indicator.setImageDrawable(ResourceUtils.getDrawable(WelcomeActivity.this, R.drawable.ztemt_page));
				page3Indicator.setImageDrawable(ResourceUtils.getDrawable(WelcomeActivity.this, R.drawable.ztemt_page));
				break;
			case 3:
				startButton.setVisibility(View.VISIBLE);
				page3Indicator.setImageDrawable(ResourceUtils.getDrawable(WelcomeActivity.this, R.drawable.ztemt_page_now));
				page2Indicator.setImageDrawable(ResourceUtils.getDrawable(WelcomeActivity.this, R.drawable.ztemt_page));
				
				// A new listener replaces the old one each time page 3 is selected, so only one
				// launch handler is ever active.
				startButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
						Intent it = getIntent();
						// Forwards the data URI the welcome screen was opened with, so
						// MainActivity can handle it as a VIEW request.
						if(it != null && it.getData()!=null){
							intent.setAction(Intent.ACTION_VIEW);
							intent.setData(it.getData());	
						}
						startActivity(intent);
						// Uses the application context, since this activity finishes right after.
						PrefEditor.writePublicBoolean(WelcomeActivity.this.getApplicationContext(), "firstapp", false);
						WelcomeActivity.this.finish();
					}
				});
				break;
			default:
				break;
			}
		}
    	
    }
    
    /**
     * 释放对象资源
     * @param imageView
     */
		public void recycleImage(ImageView imageView) {
		    // Only a BitmapDrawable's bitmap is recycled, and only if it is not already recycled;
		    // other drawable types are left alone before the collector is asked to run.
		    if (imageView != null) {
				    
			    Drawable map_top = imageView.getDrawable();
			    if(map_top!=null){
					    if(map_top instanceof BitmapDrawable){
					    BitmapDrawable bd = (BitmapDrawable) map_top;
					    Bitmap bm = bd.getBitmap();
					    if(bm!=null){
					    if(!bm.isRecycled()){
					    bm.recycle();
					    }
					    }
					    }
					    }
				    System.gc();
				    }
		}
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	// Images are detached from the views before the recycle calls run.
    	page0Indicator.setImageDrawable(null);
    	page1Indicator.setImageDrawable(null);
    	page2Indicator.setImageDrawable(null);
    	page3Indicator.setImageDrawable(null);
    	recycleImage(page0Indicator);
    	recycleImage(page1Indicator);
    	recycleImage(page2Indicator);
    	recycleImage(page3Indicator);
		viewPager.removeView(page0Indicator);
		viewPager.removeView(page1Indicator);
		viewPager.removeView(page2Indicator);
		viewPager.removeView(page3Indicator);
		
    }
}
