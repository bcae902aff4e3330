/*
 * Holds one category's id, name, image address and link as strings; setPic and getPic store and
 * return the cateUrl field, and no value is checked.
 */
package cn.dradaria.nubiashop.model;

public class ClassificationItem {
    private String cateId;
    private String cateName;
    private String cateUrl;
    private String cateLink;
    public void setId(String cateId){
        this.cateId=cateId;
    }
    public String getId(){
        return cateId;
    }
    public void setName(String cateName){
        this.cateName=cateName;
    }
    public String getName(){
        return cateName;
    }
    public void setPic(String cateUrl){
        this.cateUrl=cateUrl;
    }
    public String getPic(){
        return cateUrl;
    }
    public void setLink(String cateLink){
        this.cateLink=cateLink;
    }
    public String getLink(){
        return cateLink;
    }
}
