/*
 * Carries a member's profile as plain getter and setter pairs with no checks. BaseActivity
 * rebuilds the logged-in member from the stored JSON with fastjson, so each setter's name, with
 * set removed and its first letter lowercased, must match a key in that JSON. Any renamed property
 * would silently come back null or 0 after the next launch. Coded choices are ints that read 0
 * when missing, and most measures and amounts are text that reads null.
 */
package com.torvero.liangouhunlian.bean;

/**
 * A member as the server sends it (login, member_info, member_home); the logged-in
 * user is kept as this JSON under "USER_DATA".
 */
public class UserBean {

    private String id;
    private String photo;
    private String nickname;
    private String true_name;
    private int sex;
    private String birthday;
    /**
     * Faith, marriage, child and education are int codes whose meanings come from the data, and an
     * unset code reads 0.
     */
    private int faith;
    private String church;
    private int marriage;
    private int child;
    /**
     * Height and income are text, so any range check or comparison needs a parse first.
     */
    private String height;
    private int education;
    private String income;
    /**
     * Hometown and hometown2 are two independent fields; nothing here keeps one derived from the
     * other.
     */
    private String hometown;
    private String hometown2;
    /**
     * The two dates are held as text in whatever form the data gives them, with no parsing here.
     */
    private String believing_time;
    private String baptized_time;
    private String work_address;
    private String description;
    /**
     * The phone number is text, so leading zeros and a plus sign are kept as sent.
     */
    private String phone;
    /**
     * An int status code that reads 0 when missing.
     */
    private int auth_status;
    /**
     * Credit and integral are text amounts, so adding to them needs a parse and then a write back
     * as text.
     */
    private String credit;
    private String integral;
    /**
     * A plain count that reads 0 when missing; nothing here updates it as messages are read.
     */
    private int message_count;
    /**
     * Both tokens travel inside the stored member JSON along with the rest of the profile.
     */
    private String push_token;
    private String rongyun_token;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getTrue_name() {
        return true_name;
    }

    public void setTrue_name(String true_name) {
        this.true_name = true_name;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getFaith() {
        return faith;
    }

    public void setFaith(int faith) {
        this.faith = faith;
    }

    public String getChurch() {
        return church;
    }

    public void setChurch(String church) {
        this.church = church;
    }

    public int getMarriage() {
        return marriage;
    }

    public void setMarriage(int marriage) {
        this.marriage = marriage;
    }

    public int getChild() {
        return child;
    }

    public void setChild(int child) {
        this.child = child;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public int getEducation() {
        return education;
    }

    public void setEducation(int education) {
        this.education = education;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public String getHometown() {
        return hometown;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    public String getHometown2() {
        return hometown2;
    }

    public void setHometown2(String hometown2) {
        this.hometown2 = hometown2;
    }

    public String getBelieving_time() {
        return believing_time;
    }

    public void setBelieving_time(String believing_time) {
        this.believing_time = believing_time;
    }

    public String getBaptized_time() {
        return baptized_time;
    }

    public void setBaptized_time(String baptized_time) {
        this.baptized_time = baptized_time;
    }

    public String getWork_address() {
        return work_address;
    }

    public void setWork_address(String work_address) {
        this.work_address = work_address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getAuth_status() {
        return auth_status;
    }

    public void setAuth_status(int auth_status) {
        this.auth_status = auth_status;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public int getMessage_count() {
        return message_count;
    }

    public void setMessage_count(int message_count) {
        this.message_count = message_count;
    }

    public String getPush_token() {
        return push_token;
    }

    public void setPush_token(String push_token) {
        this.push_token = push_token;
    }

    public String getRongyun_token() {
        return rongyun_token;
    }

    public void setRongyun_token(String rongyun_token) {
        this.rongyun_token = rongyun_token;
    }
}
