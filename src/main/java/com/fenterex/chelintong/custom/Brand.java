/*
 * Holds one brand's name, index letter, logo and id, and is Serializable so brand lists can be
 * cached as objects. compareTo orders brands by plain string comparison of letter, so sorting
 * groups them by letter.
 */
package com.fenterex.chelintong.custom;

import java.io.Serializable;

/**
 * 品牌（find/getppallaz 的 all/hot 列表项，也被 ACache 缓存）
 * 按首字母排序；热门品牌标签的字母为 "0"，排在最前面
 */
public class Brand implements Comparable<Brand>, Serializable {
    /**
     * Fixed so that files written earlier stay readable while the fields remain compatible.
     */
    private static final long serialVersionUID = 1L;

    private String title;   //品牌名称
    private String letter;  //首字母
    private String logo;    //品牌图标
    private String ccid;    //品牌 id

    public Brand() {
        super();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getCcid() {
        return ccid;
    }

    public void setCcid(String ccid) {
        this.ccid = ccid;
    }

    @Override
    public int compareTo(Brand another) {
        // Ordering is by character value, so "0" (48) comes before "A" (65) and hot brands sort
        // first.
        return letter.compareTo(another.getLetter());
    }
}
