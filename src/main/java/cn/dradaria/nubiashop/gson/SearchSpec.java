/*
 * Holds search filters in two lists, phone types and category specs, each element an inner class
 * with a name. The inner classes are non-static, so Java code that creates them needs an enclosing
 * instance, as in spec.new SearchPhoneSpec().
 */
package cn.dradaria.nubiashop.gson;

import java.util.List;

/**
 * @ClassName: SearchSpec
 * @Description: 搜索规格
 */

public class SearchSpec {

    /**
     * Exposed as getPhoneType and setPhoneType, with the snake_case name kept on the field only.
     */
    private List<SearchPhoneSpec> phone_type;
    private List<SearchCateSpec> cate_spec;

    public List<SearchPhoneSpec> getPhoneType() {
        return phone_type;
    }

    public void setPhoneType(List<SearchPhoneSpec> phone_type) {
        this.phone_type = phone_type;
    }

    public List<SearchCateSpec> getCateSpec() {
        return cate_spec;
    }

    public void setCateSpec(List<SearchCateSpec> cate_spec) {
        this.cate_spec = cate_spec;
    }

    /**
     * Pairs a product_id, held as long, with a display name. As a non-static inner class, each
     * instance keeps a reference to its SearchSpec.
     */
    public class SearchPhoneSpec {
        private long product_id;
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getProduct_id() {
            return product_id;
        }

        public void setProduct_id(long product_id) {
            this.product_id = product_id;
        }
    }

    /**
     * Holds a single name. getName and setName read and write cate_sx_name, so the accessors do
     * not reveal the field's real name.
     */
    public class SearchCateSpec {
        private String cate_sx_name;

        public String getName() {
            return cate_sx_name;
        }

        public void setName(String name) {
            this.cate_sx_name = name;
        }
    }

}
