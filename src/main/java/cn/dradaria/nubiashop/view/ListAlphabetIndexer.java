/*
 * Builds fast-scroll sections from the first character of each Region's pinyin, uppercasing a to
 * z. It answers the scroller's lookups from two parallel lists that the constructor fills once: a
 * section's letter and its start row share an index, and rows are offset by a header count.
 */
package cn.dradaria.nubiashop.view;

import android.widget.AlphabetIndexer;

import cn.dradaria.nubiashop.gson.Region;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ListAlphabetIndexer extends AlphabetIndexer {
    List<String> mSections = new ArrayList<String>();
    List<String> mPositions = new ArrayList<String>();

    int mHeadCount;

    String mAlphabet;

    List<Region> mSortArray;

    public ListAlphabetIndexer(List<Region> sortArray, String alphabet,
            int headCount) {
        // The parent gets no cursor; every lookup it would serve is overridden below.
        super(null, 0, alphabet);
        mAlphabet = alphabet;
        mSortArray = sortArray;
        mHeadCount = headCount;
        initSecAndPos();

    }

    private void initSecAndPos() {
        if (mSortArray == null || mAlphabet == null) {
            return;
        }
        // Rows start at mHeadCount, so with headCount 1 and pinyin beijing, baoding, changsha the
        // sections are B and C at rows 1 and 3. Only consecutive runs are grouped, so the list
        // must already be sorted.
        int count = mHeadCount;
        char preChar = ' ';
        for (int i = 0; i < mSortArray.size(); i++) {
            char curChar = mSortArray.get(i).getPingYin().trim().charAt(0);
            if (curChar >= 'a' && curChar <= 'z') {
                curChar = Character.toUpperCase(curChar);
            }

            if (preChar != curChar) {
                mSections.add(String.valueOf(curChar));
                mPositions.add(String.valueOf(count));
                preChar = curChar;
                count++;
            } else {
                count++;
            }
        }
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return Integer.parseInt(mPositions.get(sectionIndex));

    }

    @Override
    public int getSectionForPosition(int position) {
        int i = 0;
        for (i = 0; i < mPositions.size(); i++) {
            if (Integer.parseInt(mPositions.get(i)) == position) {
                return i;
            }
            // The first start past the position means it belongs to the previous section: with
            // starts 2, 5, 9, position 6 gives 1. Past the last start it falls through to the last
            // index.
            if (Integer.parseInt(mPositions.get(i)) >= position && i > 0) {
                return i - 1;
            }
        }
        if (i > 0)
            i--;
        else
            i = 0;
        return i;
    }

    @Override
    public Object[] getSections() {
        return mSections.toArray();
    }

    private char getChar(char data) {
        if (data == ' ') {
            return '#';
        }

        final Pattern pattern = Pattern.compile("^[A-Za-z]");
        final Matcher matcher = pattern.matcher(data + "");
        if (matcher.matches()) {
            return (data + "").toUpperCase(Locale.ENGLISH).charAt(0);
        } else {
            return '#';
        }
    }
}
