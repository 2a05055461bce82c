package app.renbero.Models;

/**
 * A discount code: value is a percentage of the order, capped at limit.
 */
public class Discount {
    private int id;
    private String code;
    private int value;
    private int limit;
    private int use_times;
    private String expire_date;

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public int getValue() {
        return value;
    }

    public int getLimit() {
        return limit;
    }

    public int getUse_times() {
        return use_times;
    }

    public String getExpire_date() {
        return expire_date;
    }
}
