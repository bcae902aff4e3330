/*
 * Keeps the system-message history as one Java-serialized List, Base64-encoded and stored as a
 * string under key SystemMsgHistory in the SYSTEM_MSG_FILE private preferences. getSystemMsgCache
 * decodes it, and saveSystemMsgCache encodes it and overwrites the stored string.
 * clearSystemMsgCache writes an empty list, and addToSystemMsgHistory reads the list, appends to
 * it and saves it. Exceptions are printed and swallowed, so callers see null or an unchanged store
 * instead of an exception.
 */
package cn.dradaria.nubiashop.utils;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.model.SystemMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class SystemMsgHistoryUtils {
    private static final String TAG = SystemMsgHistoryUtils.class.getSimpleName();
    
    /**
     * Returns null when the key is absent, or when decoding, deserializing or the cast to List
     * fails; the element type is not checked, so a list holding other types passes.
     */
    public static List<SystemMessage> getSystemMsgCache() {
        List<SystemMessage> systemMsgList = null;
        ObjectInputStream ois = null;
        ByteArrayInputStream bis = null;
        try {
            String systemMsg = PrefEditor.readPrivateString(AppContext.getAppContext(), ShopAction.SYSTEM_MSG_FILE, "SystemMsgHistory", null);
            if(systemMsg == null) {
                return systemMsgList;
            }

            byte[] bb = Base64.decodeBase64(systemMsg.getBytes());
            bis = new ByteArrayInputStream(bb);
            ois = new ObjectInputStream(bis);
            Object obj = ois.readObject();
            if (obj != null)
                systemMsgList = (List<SystemMessage>) obj;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(bis != null) {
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
        
        return systemMsgList;
    }
    
    public static void clearSystemMsgCache() {
        NeoLog.o(TAG, "clearSystemMsgCache");
        ObjectOutputStream oos = null;
        ByteArrayOutputStream baos = null;
        // An empty list is written instead of removing the key, so a later getSystemMsgCache
        // returns an empty list, not null.
        List<SystemMessage> systemMsgList = new ArrayList<SystemMessage>();
        
        try {
            // 3000 is only the starting buffer size; the stream grows if the serialized list is
            // larger.
            baos = new ByteArrayOutputStream(3 * 1000);
            oos = new ObjectOutputStream(baos);
            oos.writeObject(systemMsgList);
            // Base64 output is plain ASCII, so turning it into a String with the default charset
            // keeps it intact for the decode in getSystemMsgCache.
            String strMsgList = new String(Base64.encodeBase64(baos.toByteArray()));
            PrefEditor.writePrivateString(AppContext.getAppContext(),
                    ShopAction.SYSTEM_MSG_FILE, "SystemMsgHistory", strMsgList);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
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
    
    public static void saveSystemMsgCache(List<SystemMessage> systemMsgList) {
        NeoLog.o(TAG, "saveSystemMsgCache");
        ObjectOutputStream oos = null;
        ByteArrayOutputStream baos = null;

        try {
            baos = new ByteArrayOutputStream(3 * 1000);
            oos = new ObjectOutputStream(baos);
            // The list and every element must be Serializable; otherwise writeObject throws, the
            // exception is printed, and the stored history is left as it was.
            oos.writeObject(systemMsgList);
            String strMsgList = new String(Base64.encodeBase64(baos.toByteArray()));
            PrefEditor.writePrivateString(AppContext.getAppContext(),
                    ShopAction.SYSTEM_MSG_FILE, "SystemMsgHistory", strMsgList);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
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
     * A message already present, as judged by SystemMessage equals, is not added and nothing is
     * written. When the cache reads back null, whether missing or unreadable, a new one-element
     * list replaces whatever was stored.
     */
    public static void addToSystemMsgHistory(SystemMessage systemMsg) {
        List<SystemMessage> systemMsgList = getSystemMsgCache();
        if (systemMsgList != null && !systemMsgList.contains(systemMsg)) {
            systemMsgList.add(systemMsg);
            saveSystemMsgCache(systemMsgList);
        } else if (systemMsgList == null){
            systemMsgList = new ArrayList<SystemMessage>();
            systemMsgList.add(systemMsg);
            saveSystemMsgCache(systemMsgList);
        }
    }
}
