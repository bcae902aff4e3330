/*
 * Persists two lists in the private preferences file "searchfile": search history under
 * "SearchHistory" and hot merchandise under "hotwordcache". A list is stored by Java-serializing
 * it, Base64-encoding the bytes and writing the result as a string; reads reverse those steps and
 * cast the object back. addToSearchHistory loads the history, appends, trims and saves it again,
 * keeping entries oldest first. Every method catches and prints its own exceptions, so callers get
 * a null list or nothing rather than an exception.
 */
package cn.dradaria.nubiashop.utils;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.model.HotMerchandise;
import cn.dradaria.nubiashop.model.SearchResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class SearchHistoryUtils {
  private static final String TAG = SearchHistoryUtils.class.getSimpleName();

  /**
   * 将搜索历史从本地取出
   * 
   * @return 搜索历史，没有缓存或读取失败时为 null
   */
  @SuppressWarnings("unchecked")
  public static List<SearchResult> getSearchHistoryCache() {
    // Stays null when nothing is stored, when decoding or deserializing fails, or when the stored
    // object is null; callers must handle null.
    List<SearchResult> list = null;
    ByteArrayInputStream bis = null;
    ObjectInputStream ois = null;
    try {
      String string = PrefEditor.readPrivateString(AppContext.getAppContext(), "searchfile",
          "SearchHistory", null);
      if (string == null) {
        return list;
      }
      byte[] base64Bytes = Base64.decodeBase64(string.getBytes());
      bis = new ByteArrayInputStream(base64Bytes);
      ois = new ObjectInputStream(bis);
      // readObject restores whatever type was stored; the unchecked cast below does not check the
      // elements, so a list of another type fails only where an element is later used.
      Object object = ois.readObject();
      if (object != null)
        list = (List<SearchResult>) object;
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // ByteArrayInputStream.close has no effect, so the order of these two closes does not
      // matter.
      if (bis != null) {
        try {
          bis.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (ois != null) {
        try {
          ois.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return list;

  }

  /**
   * 将热销商品从本地取出
   * 
   */
  @SuppressWarnings("unchecked")
  public static List<HotMerchandise> getHotMerchandiseCache() {
    // Same read path as the search history, under the "hotwordcache" key; returns null when
    // nothing is stored or on failure.
    List<HotMerchandise> list = null;
    ByteArrayInputStream bis = null;
    ObjectInputStream ois = null;
    try {
      String string = PrefEditor.readPrivateString(AppContext.getAppContext(), "searchfile",
          "hotwordcache", null);
      if (string == null) {
        return list;
      }
      byte[] base64Bytes = Base64.decodeBase64(string.getBytes());
      bis = new ByteArrayInputStream(base64Bytes);
      ois = new ObjectInputStream(bis);
      Object object = ois.readObject();
      if (object != null)
        list = (List<HotMerchandise>) object;
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (bis != null) {
        try {
          bis.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (ois != null) {
        try {
          ois.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return list;

  }

  /**
   * 清掉搜索历史缓存
   * 
   */
  public static void clearSearchHistoryCache() {
    ByteArrayOutputStream bos = null;
    ObjectOutputStream oos = null;
    try {
      // 3000 is only the starting buffer capacity; ByteArrayOutputStream grows as needed.
      bos = new ByteArrayOutputStream(3000);
      oos = new ObjectOutputStream(bos);
      // Writes an empty list instead of removing the key, so a later getSearchHistoryCache returns
      // an empty list rather than null and addToSearchHistory takes its non-null branch.
      oos.writeObject(new ArrayList<SearchResult>());
      byte[] base64Bytes = Base64.encodeBase64(bos.toByteArray());
      String base64String = new String(base64Bytes);
      PrefEditor.writePrivateString(AppContext.getAppContext(), "searchfile",
          "SearchHistory", base64String);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // ByteArrayOutputStream.close has no effect, so closing it before oos loses nothing already
      // taken by toByteArray.
      if (bos != null) {
        try {
          bos.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (oos != null) {
        try {
          oos.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * 缓存搜索历史
   * 
   * @param searchHistoryResults
   */
  private static void saveSearchHistoryCache(List<SearchResult> searchHistoryResults) {
    // Called only by addToSearchHistory, with the full updated list, which replaces whatever was
    // stored.
    ByteArrayOutputStream bos = null;
    ObjectOutputStream oos = null;
    try {
      bos = new ByteArrayOutputStream(3000);
      oos = new ObjectOutputStream(bos);
      oos.writeObject(searchHistoryResults);
      byte[] base64Bytes = Base64.encodeBase64(bos.toByteArray());
      String base64String = new String(base64Bytes);
      PrefEditor.writePrivateString(AppContext.getAppContext(), "searchfile",
          "SearchHistory", base64String);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (bos != null) {
        try {
          bos.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (oos != null) {
        try {
          oos.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * 存热销商品
   * 
   * @param hotMerchandises
   */
  public static void saveHotMerchandiseCache(List<HotMerchandise> hotMerchandises) {
    ByteArrayOutputStream bos = null;
    ObjectOutputStream oos = null;
    try {
      bos = new ByteArrayOutputStream(3000);
      oos = new ObjectOutputStream(bos);
      // The list and its elements must be Serializable; otherwise writeObject throws, the
      // exception is printed and the key is left unwritten.
      oos.writeObject(hotMerchandises);
      byte[] base64Bytes = Base64.encodeBase64(bos.toByteArray());
      String base64String = new String(base64Bytes);
      PrefEditor.writePrivateString(AppContext.getAppContext(), "searchfile",
          "hotwordcache", base64String);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (bos != null) {
        try {
          bos.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (oos != null) {
        try {
          oos.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * 向缓存添加搜索历史记录，最多保留 6 条
   * 
   * @param keyword
   */
  public static void addToSearchHistory(SearchResult keyword) {
    List<SearchResult> searchHistoryResults = getSearchHistoryCache();
    // List.contains compares with SearchResult.equals; when an equal entry is already there,
    // nothing is saved, so a repeated search keeps its old position.
    if (searchHistoryResults != null && searchHistoryResults.contains(keyword)) {
      // do nothing.
    } else if (searchHistoryResults != null) {
      // Example: with entries A to F stored, adding G removes A and saves B to G, so the list
      // stays at six.
      if (searchHistoryResults.size() == 6) {
        searchHistoryResults.remove(0);
      }
      searchHistoryResults.add(keyword);
      saveSearchHistoryCache(searchHistoryResults);
    } else {
      // Reached when nothing is stored or the read failed; the new one-item list overwrites any
      // unreadable stored value.
      List<SearchResult> newList = new ArrayList<SearchResult>();
      newList.add(keyword);
      saveSearchHistoryCache(newList);
    }
  }

}
