/*
 * Gson model of the footer menu: "result" holds named groups, and each group has a "menus_list" of
 * title and link pairs.
 */
package cn.dradaria.nubiashop.gson.main;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FooterMenu {
    /**
     * No initial value, so this is null when "result" is absent; check it before iterating.
     */
    private List<GetFooterMenuItem> result;

    public List<GetFooterMenuItem> getResult() {
        return result;
    }

    public static class GetFooterMenuList {
        private String title;
        private String link;

        public String getTitle() {
            return title;
        }

        public String getLink() {
            return link;
        }
    }

    public static class GetFooterMenuItem {
        @SerializedName("menus_list")
        private List<GetFooterMenuList> menusList;
        private String name;
        /**
         * Read from an "isSelect" key if one is present, otherwise false; setSelect lets the
         * holder flip it after parsing.
         */
        private boolean isSelect = false;

        public String getName() {
            return name;
        }

        public List<GetFooterMenuList> getMenusList() {
            return menusList;
        }

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }
    }
}
