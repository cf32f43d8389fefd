/*
 * Plain holder for the logged-in user's data: seventeen String fields, each with a getter and
 * setter and no checks, defaults or conversions. Numeric values such as age, height and weight
 * stay as text, so any arithmetic or comparison needs parsing by the caller. A field that was
 * never set is null, not empty.
 */
package com.tormelin.qianyizaixian.bean;

/**
 * The logged-in user: ids, chat account, profile and health record, all as strings.
 */
public class MyUser {
    private String user_id;
    private String username;
    private String phone;
    private String avatar;
    private String im_name;
    private String im_password;
    /**
     * attribute1 and attribute2 have no meaning fixed in this class; the code that fills the bean
     * decides what they hold.
     */
    private String attribute1;
    private String attribute2;
    private String realname;
    private String gender;
    private String age;
    private String height;
    private String weight;
    /**
     * hasDisease and irritability each have a matching ...Content field, but nothing here keeps a
     * pair consistent, so setting one field neither checks nor clears the other.
     */
    private String hasDisease;
    private String hasDiseaseContent;
    private String irritability;
    private String irritabilityContent;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getIm_name() {
        return im_name;
    }

    public void setIm_name(String im_name) {
        this.im_name = im_name;
    }

    public String getIm_password() {
        return im_password;
    }

    public void setIm_password(String im_password) {
        this.im_password = im_password;
    }

    public String getAttribute1() {
        return attribute1;
    }

    public void setAttribute1(String attribute1) {
        this.attribute1 = attribute1;
    }

    public String getAttribute2() {
        return attribute2;
    }

    public void setAttribute2(String attribute2) {
        this.attribute2 = attribute2;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getHasDisease() {
        return hasDisease;
    }

    public void setHasDisease(String hasDisease) {
        this.hasDisease = hasDisease;
    }

    public String getHasDiseaseContent() {
        return hasDiseaseContent;
    }

    public void setHasDiseaseContent(String hasDiseaseContent) {
        this.hasDiseaseContent = hasDiseaseContent;
    }

    public String getIrritability() {
        return irritability;
    }

    public void setIrritability(String irritability) {
        this.irritability = irritability;
    }

    public String getIrritabilityContent() {
        return irritabilityContent;
    }

    public void setIrritabilityContent(String irritabilityContent) {
        this.irritabilityContent = irritabilityContent;
    }
}
