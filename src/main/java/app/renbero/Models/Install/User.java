package app.renbero.Models.Install;

import app.renbero.Manager.RootManager;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A customer or a partner (type 1 or 2). Gson maps each field from the snake_case key of the
 * same name; city and categories read the capitalized "City" and "Categories" keys. The same
 * class is sent as the JSON body of register, login and update, and is stored as "userJson".
 */
public class User {
    private int id;
    private String name;
    private String email;
    private String mobile;
    private String password;
    private String app_locale;
    private String device_token;
    private String device_type;
    private int type;
    private int city_id;
    private int country_id;
    private String lat;
    private String lng;
    private String avatar;
    private String bio;
    /**
     * Kept as text; callers parse it with Float.parseFloat.
     */
    private String rate;
    private int notification_count;
    private String mobile_verified_at;
    /**
     * Issued by the server at sign-in and sent back as the bearer token on every call.
     */
    private String access_token;

    @SerializedName("City")
    private City city;

    @SerializedName("Categories")
    private List<Category> categories;

    public User() {
    }

    public User(String mobile, String password) {
        this.mobile = mobile;
        this.password = password;
    }

    public User(String mobile, String password, String device_token, String device_type) {
        this.mobile = mobile;
        this.password = password;
        this.device_token = device_token;
        this.device_type = device_type;
    }

    public User(String name, String email, String mobile, String password, String app_locale, String device_token) {
        this.name = name;
        this.email = email;
        this.mobile = mobile;
        this.password = password;
        this.app_locale = app_locale;
        this.device_token = device_token;
        this.device_type = RootManager.DeviceType;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPassword() {
        return password;
    }

    public String getApp_locale() {
        return app_locale;
    }

    public String getDevice_token() {
        return device_token;
    }

    public String getDevice_type() {
        return device_type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public int getCountry_id() {
        return country_id;
    }

    public void setCountry_id(int country_id) {
        this.country_id = country_id;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBio() {
        return bio;
    }

    public String getRate() {
        return rate;
    }

    public int getNotification_count() {
        return notification_count;
    }

    public void setNotification_count(int notification_count) {
        this.notification_count = notification_count;
    }

    public String getMobile_verified_at() {
        return mobile_verified_at;
    }

    public String getAccess_token() {
        return access_token;
    }

    public City getCity() {
        return city;
    }

    public List<Category> getCategories() {
        return categories;
    }
}
