/*
 * Tree node for one category level: name, type, picture URL, photo name and path, and a list of
 * child categories of the same class. The same class serves for top, middle and bottom levels; a
 * node's level shows only in where it sits in the tree. The readers for name, type, picture URL
 * and children use an obtain prefix, while photoName and photoPath use get.
 */
package cn.dradaria.nubiashop.gson;

import java.util.List;

/**
 * 分类信息实体对象.
 * 该分类有可能是顶层分类，中间层分类，也有可能是底层分类.
 * */
public class CategoryInfoEntity {
    
    /*****分类名称.*****/
    private String name;
    
    /*****分类类型.*****/
    private int type;
    
    /*****分类图片.*****/
    private String picUrl;
    
    /*****分类图片.*****/
    private String photoName;
    
    /**
     * Stored as a string next to photoName; nothing here checks or builds the path.
     */
    private String photoPath;
    
    /**
     * @brief 子分类.
     * 如果该分类是顶层分类，则该字段对应中层分类；
     * 中层分类，该字段应该对应底层分类；
     * ***/
    private List<CategoryInfoEntity> subCategorys;
    
    /**
     * Leaves every reference field null and type 0.
     */
    public CategoryInfoEntity() {
        super();
    }

    public String obtainName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int obtainType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String obtainPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    /**
     * Returns the stored list itself; null until set, so code walking the tree must stop at a null
     * or empty list.
     */
    public List<CategoryInfoEntity> obtainSubCategorys() {
        return subCategorys;
    }

    public void setSubCategorys(List<CategoryInfoEntity> subCategorys) {
        this.subCategorys = subCategorys;
    }

    public String getPhotoName() {
        return photoName;
    }

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }
}
