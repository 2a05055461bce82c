// Server stand-in for the app's backend: every endpoint of RetrofitService, and the JSON the app's models read.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import stubserver.Store.Category;
import stubserver.Store.Country;
import stubserver.Store.Discount;
import stubserver.Store.Message;
import stubserver.Store.Notification;
import stubserver.Store.Order;
import stubserver.Store.Product;
import stubserver.Store.Reply;
import stubserver.Store.Room;
import stubserver.Store.Step;
import stubserver.Store.Text;
import stubserver.Store.Ticket;
import stubserver.Store.Transaction;
import stubserver.Store.User;

/**
 * One method per path. A refusal throws Fail and is answered "fail" with its messages; the
 * caller holds the lock, so a request sees and leaves the store whole.
 */
final class Api {
    /** A refusal: wrong password, bad code, missing field, not allowed. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final List<String> messages;

        Fail(List<String> messages) {
            super(String.join("\n", messages));
            this.messages = messages;
        }
    }

    /** Codes of orders that are over (the "previous" tab); the others are current. */
    private static final List<Integer> FINAL_STATUSES = Arrays.asList(3, 4, 8, 9, 11, 12);
    private static final String[][] STATUS_LABELS = {
            {"New", "جديد"}, {"Accepted", "مقبول"}, {"Rejected", "مرفوض"}, {"Cancelled", "ملغي"},
            {"Paid", "مدفوع"}, {"In progress", "قيد التنفيذ"}, {"Delivered", "تم التسليم"}, {"Received", "تم الاستلام"},
            {"Not delivered", "لم يتم التسليم"}, {"Not received", "لم يتم الاستلام"},
            {"Received (admin decision)", "تم الاستلام (بقرار الإدارة)"},
            {"Not received (admin decision)", "لم يتم الاستلام (بقرار الإدارة)"}};

    final Store s;
    private final String base;
    private final PusherRelay relay;
    /** The language of the request being answered ("en" or "ar", from the lang header). */
    private String lang = "en";

    Api(Store s, String base, PusherRelay relay) {
        this.s = s;
        this.base = base;
        this.relay = relay;
    }

    /** The answer for /api/<endpoint>, or null when no such endpoint. */
    JsonObject handle(Request r, String endpoint) {
        lang = r.lang;
        try {
            JsonObject out = route(r, r.method + " " + endpoint);
            if (out == null) return null;
            if (!out.has("status")) out.add("status", status("success", tr("Done", "تم")));
            return out;
        } catch (Fail f) {
            JsonObject out = new JsonObject();
            out.add("status", status("fail", f.messages));
            return out;
        }
    }

    private JsonObject route(Request r, String key) {
        switch (key) {
            case "GET home/install": return install();
            case "POST auth/register": return register(r);
            case "POST auth/login": return login(r);
            case "GET auth/me": return self(me(r), r.token, null);
            case "POST auth/update": return update(r);
            case "POST auth/verify": return verify(r);
            case "GET auth/resend_verify": return resendVerify(r);
            case "POST auth/forget_password": return forgetPassword(r);
            case "POST auth/reset_password": return resetPassword(r);
            case "POST auth/change_password": return changePassword(r);
            case "POST auth/logout": me(r); s.tokens.remove(r.token); return ok(tr("Signed out", "تم تسجيل الخروج"));
            case "GET home/faqs": return page(r, 1000, "Faqs", s.faqs, f -> obj("id", f.id, "question", t(f.question), "answer", t(f.answer)));
            case "GET home/get_freelancers": return freelancers(r);
            case "GET home/check_discount_code": return checkDiscount(r);
            case "GET products": return products(r);
            case "POST products/media/destroy": return destroyMedia(r);
            case "GET portfolios": return portfolios(r);
            case "GET orders": return orders(r);
            case "GET orders/show": return with(ok(null), "Order", orderView(partyOrder(me(r), r.getInt("order_id", 0))));
            case "POST orders/update": return updateOrder(r);
            case "POST orders/review": return review(r);
            case "POST orders/send_notification": return sendOrderNotification(r);
            case "POST orders/store": return storeOrder(r);
            case "GET notifications": return notifications(r);
            case "POST notifications/read/all": return readAll(r);
            case "GET transactions": return transactions(r);
            case "GET transactions/my_balance": return myBalance(r);
            case "POST transactions/generate_checkout": return generateCheckout(r);
            case "GET transactions/check_payment": return checkPayment(r);
            case "POST transactions/request_refund": return requestRefund(r);
            case "GET tickets": return tickets(r);
            case "GET tickets/show": return with(ok(null), "Ticket", ticketView(ownTicket(me(r), r.getInt("ticket_id", 0))));
            case "POST tickets/store": return storeTicket(r);
            case "POST tickets/response": return ticketResponse(r);
            case "GET chats/rooms": return rooms(r);
            case "POST chats/rooms/create": return createRoom(r);
            case "GET chats/rooms/messages": return messages(r);
            case "POST chats/rooms/messages/create": return createMessage(r);
            default: return null;
        }
    }

    // ---- home

    private JsonObject install() {
        JsonObject data = new JsonObject();
        data.add("Categories", arr(s.categories, this::categoryView));
        data.add("Countries", arr(s.countries, (Country c) -> obj("id", c.id, "name", t(c.name),
                "Cities", arr(c.cities, (Store.City x) -> obj("id", x.id, "name", t(x.name))))));
        Store.Settings st = s.settings;
        data.add("Settings", obj("about", t(st.about), "privacy", t(st.privacy), "terms", t(st.terms), "mobile", st.mobile,
                "email", st.email, "instagram", st.instagram, "twitter", st.twitter));
        data.add("Advertisements", arr(s.advertisements, (Store.Ad a) -> obj("id", a.id, "image", url(a.image))));
        return with(ok(null), "data", data);
    }

    private JsonObject freelancers(Request r) {
        int categoryId = r.getInt("category_id", 0), subId = r.getInt("sub_category_id", 0), cityId = r.getInt("city_id", 0);
        Double minRate = r.getDouble("rate"), lat = r.getDouble("lat"), lng = r.getDouble("lng");
        String q = r.get("q") == null ? null : r.get("q").toLowerCase(Locale.ROOT);
        List<User> list = new ArrayList<>();
        for (User u : s.users) {
            if (u.type != 2) continue;
            if (categoryId > 0 && !u.category_ids.contains(categoryId)) continue;
            if (subId > 0 && !u.sub_category_ids.contains(subId)) continue;
            if (cityId > 0 && u.city_id != cityId) continue;
            if (minRate != null && u.rate + 1e-9 < minRate) continue;
            if (q != null && !(contains(u.name, q) || contains(u.bio, q))) continue;
            list.add(u);
        }
        if (lat != null && lng != null) {
            list.sort(Comparator.comparingDouble(u -> distanceKm(lat, lng, u)));
        }
        return page(r, 10, "Users", list, this::publicUser);
    }

    private JsonObject checkDiscount(Request r) {
        Discount d = validDiscount(r.get("discount_code"));
        return with(ok(tr("The discount code is valid", "رمز الخصم صالح")), "Discount", discountView(d));
    }

    private Discount validDiscount(String code) {
        if (code == null) throw fail("Enter a discount code", "أدخل رمز الخصم");
        Discount d = s.discount(code);
        if (d == null) throw fail("The discount code is not valid", "رمز الخصم غير صحيح");
        if (d.expire_date != null && d.expire_date.compareTo(Store.today()) < 0) {
            throw fail("The discount code has expired", "انتهت صلاحية رمز الخصم");
        }
        return d;
    }

    // ---- auth

    private JsonObject register(Request r) {
        String name = r.get("name"), mobile = mobile(r.get("mobile")), password = r.get("password"), email = r.get("email");
        List<String> errors = new ArrayList<>();
        if (name == null) errors.add(tr("The name is required", "الاسم مطلوب"));
        if (mobile == null) errors.add(tr("The mobile number is not valid", "رقم الجوال غير صحيح"));
        if (password == null) errors.add(tr("The password is required", "كلمة المرور مطلوبة"));
        if (!errors.isEmpty()) throw new Fail(errors);
        if (s.userByMobile(mobile) != null) throw fail("The mobile number is already registered", "رقم الجوال مسجل مسبقاً");
        checkEmail(email, null);
        User u = new User();
        u.id = s.newId();
        u.name = name;
        u.email = email;
        u.mobile = mobile;
        u.password = password;
        u.type = r.getInt("type", 1) == 2 ? 2 : 1;
        u.app_locale = "ar".equals(r.get("app_locale")) || "en".equals(r.get("app_locale")) ? r.get("app_locale") : lang;
        u.device_token = r.get("device_token");
        u.device_type = r.get("device_type");
        if (s.city(r.getInt("city_id", 0)) != null) u.city_id = r.getInt("city_id", 0);
        if (r.getInt("country_id", 0) > 0) u.country_id = r.getInt("country_id", 0);
        u.lat = r.get("lat");
        u.lng = r.get("lng");
        u.created_at = Store.now();
        Request.Upload avatar = firstFile(r);
        if (avatar != null) u.avatar = keep(avatar, "avatar");
        s.users.add(u);
        s.newCode("verify2", mobile);
        return self(u, s.issueToken(u), tr("Your account has been created. A verification code was sent to your mobile",
                "تم إنشاء حسابك وأرسلنا رمز التحقق إلى جوالك"));
    }

    private JsonObject login(Request r) {
        User u = s.userByMobile(mobile(r.get("mobile")));
        String password = r.params.get("password");
        if (u == null || password == null || !password.equals(u.password)) {
            throw fail("The mobile number or the password is wrong", "رقم الجوال أو كلمة المرور غير صحيحة");
        }
        if (r.get("device_token") != null) u.device_token = r.get("device_token");
        if (r.get("device_type") != null) u.device_type = r.get("device_type");
        return self(u, s.issueToken(u), tr("Signed in", "تم تسجيل الدخول"));
    }

    private JsonObject update(Request r) {
        User u = me(r);
        String email = r.get("email"), mobile = r.get("mobile");
        if (email != null) {
            checkEmail(email, u);
            u.email = email;
        }
        if (mobile != null) {
            String m = mobile(mobile);
            if (m == null) throw fail("The mobile number is not valid", "رقم الجوال غير صحيح");
            User other = s.userByMobile(m);
            if (other != null && other != u) throw fail("The mobile number is already registered", "رقم الجوال مسجل مسبقاً");
            if (!m.equals(u.mobile)) {
                u.mobile = m;
                u.mobile_verified_at = null;
                s.newCode("verify2", m);
            }
        }
        if (r.get("name") != null) u.name = r.get("name");
        if ("ar".equals(r.get("app_locale")) || "en".equals(r.get("app_locale"))) u.app_locale = r.get("app_locale");
        if (r.get("device_token") != null) u.device_token = r.get("device_token");
        if (r.get("device_type") != null) u.device_type = r.get("device_type");
        if (s.city(r.getInt("city_id", 0)) != null) u.city_id = r.getInt("city_id", 0);
        if (r.get("lat") != null && r.get("lng") != null) {
            u.lat = r.get("lat");
            u.lng = r.get("lng");
        }
        if (r.get("bio") != null) u.bio = r.get("bio");
        if (r.get("is_notifiable") != null) u.is_notifiable = "1".equals(r.get("is_notifiable")) || "true".equals(r.get("is_notifiable"));
        Request.Upload avatar = r.files.containsKey("avatar") ? r.files.get("avatar") : firstFile(r);
        if (avatar != null) u.avatar = keep(avatar, "avatar");
        return self(u, r.token, tr("Your profile has been updated", "تم تحديث بياناتك"));
    }

    private JsonObject verify(Request r) {
        User u = me(r);
        int type = r.getInt("type", 2);
        String key = type == 1 ? "verify1:" + u.email : "verify2:" + u.mobile;
        String code = r.get("code");
        if (code == null || !code.equals(s.codes.get(key))) throw fail("The code is not correct", "الرمز غير صحيح");
        s.codes.remove(key);
        if (type == 1) u.email_verified_at = Store.now();
        else u.mobile_verified_at = Store.now();
        return self(u, r.token, tr("Verified", "تم التحقق"));
    }

    private JsonObject resendVerify(Request r) {
        User u = me(r);
        if (r.getInt("type", 2) == 1) {
            if (u.email == null) throw fail("Add an email first", "أضف بريداً إلكترونياً أولاً");
            s.newCode("verify1", u.email);
        } else {
            s.newCode("verify2", u.mobile);
        }
        return ok(tr("A new code has been sent", "تم إرسال رمز جديد"));
    }

    private JsonObject forgetPassword(Request r) {
        String mobile = mobile(r.get("mobile"));
        if (s.userByMobile(mobile) == null) throw fail("No account uses this mobile number", "لا يوجد حساب بهذا الرقم");
        s.newCode("reset", mobile);
        return ok(tr("A code has been sent to your mobile", "تم إرسال الرمز إلى جوالك"));
    }

    private JsonObject resetPassword(Request r) {
        String mobile = mobile(r.get("mobile"));
        User u = s.userByMobile(mobile);
        if (u == null) throw fail("No account uses this mobile number", "لا يوجد حساب بهذا الرقم");
        String code = r.get("code");
        if (code == null || !code.equals(s.codes.get("reset:" + mobile))) throw fail("The code is not correct", "الرمز غير صحيح");
        String password = newPassword(r);
        s.codes.remove("reset:" + mobile);
        u.password = password;
        s.tokens.values().removeIf(id -> id == u.id);
        return ok(tr("Your password has been changed", "تم تغيير كلمة المرور"));
    }

    private JsonObject changePassword(Request r) {
        User u = me(r);
        if (!String.valueOf(r.params.get("old_password")).equals(u.password)) {
            throw fail("The current password is wrong", "كلمة المرور الحالية غير صحيحة");
        }
        u.password = newPassword(r);
        return ok(tr("Your password has been changed", "تم تغيير كلمة المرور"));
    }

    private String newPassword(Request r) {
        String password = r.get("password"), confirmation = r.get("password_confirmation");
        if (password == null) throw fail("The new password is required", "كلمة المرور الجديدة مطلوبة");
        if (confirmation != null && !confirmation.equals(password)) {
            throw fail("The password confirmation does not match", "تأكيد كلمة المرور غير مطابق");
        }
        return password;
    }

    private void checkEmail(String email, User self) {
        if (email == null) return;
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail("The email is not valid", "البريد الإلكتروني غير صحيح");
        for (User u : s.users) {
            if (u != self && email.equalsIgnoreCase(u.email)) throw fail("The email is already registered", "البريد الإلكتروني مسجل مسبقاً");
        }
    }

    // ---- products and portfolios

    private JsonObject products(Request r) {
        int userId = r.getInt("user_id", 0), type = r.getInt("type", 0);
        List<Product> list = new ArrayList<>();
        for (Product p : s.products) {
            if ((userId == 0 || p.user_id == userId) && (type == 0 || p.type == type)) list.add(p);
        }
        return page(r, 10, "Products", list, this::productView);
    }

    private JsonObject portfolios(Request r) {
        int userId = r.getInt("user_id", 0);
        List<Store.Portfolio> list = new ArrayList<>();
        for (Store.Portfolio p : s.portfolios) if (userId == 0 || p.user_id == userId) list.add(p);
        return page(r, 10, "Portfolios", list, (Store.Portfolio p) -> obj("id", p.id, "type", p.type,
                "media", p.type == 1 ? url(p.media) : p.media, "description", t(p.description)));
    }

    private JsonObject destroyMedia(Request r) {
        User u = me(r);
        int mediaId = r.getInt("media_id", 0);
        for (Product p : s.products) {
            for (Store.Media m : p.media) {
                if (m.id != mediaId) continue;
                if (p.user_id != u.id) throw fail("You can only delete your own images", "يمكنك حذف صورك فقط");
                p.media.remove(m);
                return ok(tr("The image has been deleted", "تم حذف الصورة"));
            }
        }
        throw fail("The image was not found", "الصورة غير موجودة");
    }

    // ---- orders

    private JsonObject orders(Request r) {
        User u = me(r);
        boolean completed = "true".equals(r.get("is_completed")) || "1".equals(r.get("is_completed"));
        List<Order> list = new ArrayList<>();
        for (Order o : s.orders) {
            if ((o.user_id == u.id || o.freelancer_id == u.id) && FINAL_STATUSES.contains(o.status) == completed) list.add(o);
        }
        list.sort(Comparator.comparingInt((Order o) -> o.id).reversed());
        return page(r, 10, "Orders", list, this::orderView);
    }

    private Order partyOrder(User u, int orderId) {
        Order o = s.order(orderId);
        if (o == null || (o.user_id != u.id && o.freelancer_id != u.id)) throw fail("The order was not found", "الطلب غير موجود");
        return o;
    }

    private JsonObject storeOrder(Request r) {
        User u = me(r);
        Product p = s.product(r.getInt("product_id", 0));
        if (p == null) throw fail("The product was not found", "المنتج غير موجود");
        if (p.user_id == u.id) throw fail("You cannot order your own product", "لا يمكنك طلب منتجك");
        String date = r.get("delivered_date"), time = r.get("delivered_time"), note = r.get("note");
        int quantity = r.getInt("quantity", 0);
        List<String> errors = new ArrayList<>();
        if (date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}")) errors.add(tr("The delivery date is required", "تاريخ التسليم مطلوب"));
        else if (date.compareTo(Store.today()) < 0) errors.add(tr("The delivery date has passed", "تاريخ التسليم مضى"));
        if (time == null) errors.add(tr("The delivery time is required", "وقت التسليم مطلوب"));
        if (note == null) errors.add(tr("The note is required", "الملاحظة مطلوبة"));
        if (quantity < 1) errors.add(tr("The quantity must be at least 1", "الكمية يجب أن تكون 1 على الأقل"));
        if (!errors.isEmpty()) throw new Fail(errors);
        boolean home = "1".equals(r.get("home_service")) || "true".equals(r.get("home_service"));
        if (home && p.home_service == 0) throw fail("This product has no home service", "هذا المنتج لا يقدم خدمة منزلية");
        Order o = new Order();
        o.id = s.newId();
        o.user_id = u.id;
        o.freelancer_id = p.user_id;
        o.product_id = p.id;
        o.quantity = quantity;
        o.price = p.price;
        o.amount = round(p.price * quantity);
        if (r.get("discount_code") != null) {
            Discount d = validDiscount(r.get("discount_code"));
            o.discount_amount = round(Math.min(o.amount * d.value / 100.0, d.limit));
            o.discount_code = d.code;
            d.use_times++;
        }
        o.total = round(o.amount - o.discount_amount);
        o.delivered_date = date;
        o.delivered_time = time;
        o.note = note;
        o.home_service = home ? 1 : 0;
        o.created_at = Store.now();
        o.statuses.add(new Step(1, o.created_at));
        s.orders.add(o);
        User partner = s.user(p.user_id);
        s.notify(partner.id, 3, o.id, tr(partner, "New order #" + o.id, "طلب جديد رقم " + o.id),
                tr(partner, u.name + " ordered " + t(p.name, partner.app_locale), u.name + " طلب " + t(p.name, partner.app_locale)));
        return with(ok(tr("Your order has been sent to the partner", "تم إرسال طلبك إلى الشريك")), "Order", orderView(o));
    }

    private JsonObject updateOrder(Request r) {
        User u = me(r);
        Order o = partyOrder(u, r.getInt("order_id", 0));
        changeStatus(u, o, r.getInt("status", 0), r.get("cancel_reason"), r.get("reject_reason"));
        return with(ok(tr("The order has been updated: ", "تم تحديث الطلب: ") + label(o.status, lang)), "Order", orderView(o));
    }

    /**
     * The moves each side may make. Customer: cancel a new order (reason), pay an accepted one
     * from the wallet, received or not received (reason) once delivered. Partner: accept or
     * reject (reason) a new order, start a paid one, delivered or not delivered (reason).
     * Admin (actor null): decides a not-received order (11 received, 12 not received).
     */
    void changeStatus(User actor, Order o, int to, String cancelReason, String rejectReason) {
        int from = o.status;
        boolean customer = actor != null && actor.id == o.user_id, partner = actor != null && actor.id == o.freelancer_id;
        boolean allowed = actor == null ? from == 10 && (to == 11 || to == 12)
                : customer && ((from == 1 && to == 4) || (from == 2 && to == 5) || (from == 7 && (to == 8 || to == 10)))
                || partner && ((from == 1 && (to == 2 || to == 3)) || (from == 5 && to == 6) || (from == 6 && (to == 7 || to == 9)));
        if (!allowed) throw fail("This action is not available for the order now", "هذا الإجراء غير متاح للطلب الآن");
        if (to == 4 || to == 10) {
            if (cancelReason == null) throw fail("Write the reason", "اكتب السبب");
            o.cancel_reason = cancelReason;
        }
        if (to == 3 || to == 9) {
            String reason = rejectReason != null ? rejectReason : cancelReason;
            if (reason == null) throw fail("Write the reason", "اكتب السبب");
            o.reject_reason = reason;
        }
        if (to == 5) {
            if (s.balance(o.user_id)[0] + 0.005 < o.total) {
                throw fail("Your wallet balance does not cover this order; pay the rest first", "رصيد محفظتك لا يغطي قيمة الطلب، ادفع المتبقي أولاً");
            }
            Transaction t = new Transaction();
            t.id = s.newId();
            t.user_id = o.user_id;
            t.type = 3;
            t.status = 1;
            t.order_id = o.id;
            t.value = o.total;
            t.created_at = Store.now();
            s.transactions.add(t);
        }
        if (to == 8 || to == 11 || to == 12) {
            for (Transaction t : s.transactions) if (t.type == 3 && Integer.valueOf(o.id).equals(t.order_id)) t.status = to == 12 ? 3 : 2;
        }
        o.status = to;
        o.statuses.add(new Step(to, Store.now()));
        for (int id : new int[]{o.user_id, o.freelancer_id}) {
            User other = s.user(id);
            if (other == null || other == actor) continue;
            s.notify(id, 3, o.id, tr(other, "Order #" + o.id, "الطلب رقم " + o.id),
                    tr(other, "The order is now: ", "حالة الطلب الآن: ") + label(to, other.app_locale));
        }
    }

    private JsonObject review(Request r) {
        User u = me(r);
        Order o = partyOrder(u, r.getInt("order_id", 0));
        if (o.user_id != u.id || o.status != 8) throw fail("This order cannot be rated now", "لا يمكن تقييم هذا الطلب الآن");
        if (o.rate > 0) throw fail("This order has already been rated", "تم تقييم هذا الطلب مسبقاً");
        Double rate = r.getDouble("rate");
        if (rate == null || rate < 1 || rate > 5) throw fail("Choose a rating from 1 to 5", "اختر تقييماً من 1 إلى 5");
        o.rate = rate;
        o.review = r.get("review");
        User partner = s.user(o.freelancer_id);
        partner.rate = round((partner.rate * partner.rate_count + rate) / (partner.rate_count + 1));
        partner.rate_count++;
        s.notify(partner.id, 3, o.id, tr(partner, "Order #" + o.id, "الطلب رقم " + o.id),
                tr(partner, u.name + " rated the order " + rate, u.name + " قيّم الطلب " + rate));
        return with(ok(tr("Thank you for your rating", "شكراً لتقييمك")), "Order", orderView(o));
    }

    private JsonObject sendOrderNotification(Request r) {
        User u = me(r);
        Order o = partyOrder(u, r.getInt("order_id", 0));
        String message = r.get("message");
        if (message == null) throw fail("The message is required", "الرسالة مطلوبة");
        User other = s.user(o.user_id == u.id ? o.freelancer_id : o.user_id);
        s.notify(other.id, 3, o.id, tr(other, "Order #" + o.id, "الطلب رقم " + o.id), message);
        return ok(tr("The notification has been sent", "تم إرسال الإشعار"));
    }

    // ---- wallet

    private JsonObject transactions(Request r) {
        User u = me(r);
        List<Transaction> list = new ArrayList<>();
        for (Transaction t : s.transactions) if (t.user_id == u.id) list.add(t);
        list.sort(Comparator.comparingInt((Transaction t) -> t.id).reversed());
        return page(r, 10, "Transactions", list, this::transactionView);
    }

    private JsonObject myBalance(Request r) {
        double[] b = s.balance(me(r).id);
        return with(ok(null), "Balance", obj("AvailableBalance", money(b[0]), "HeldBalance", money(b[1]), "TotalBalance", money(b[2])));
    }

    private JsonObject generateCheckout(Request r) {
        User u = me(r);
        Double value = r.getDouble("value");
        if (value == null || value <= 0) throw fail("Enter a valid amount", "أدخل مبلغاً صحيحاً");
        if (r.get("payment_type") == null) throw fail("Choose a payment method", "اختر طريقة الدفع");
        Transaction t = new Transaction();
        t.id = s.newId();
        t.user_id = u.id;
        t.type = 1;
        t.status = 1;
        t.value = round(value);
        t.payment_type = r.get("payment_type");
        // The token is made up here from a random UUID and only printed to the console, where a
        // real checkout id would come from the payment provider.
        t.payment_token = java.util.UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT) + ".stub";
        t.created_at = Store.now();
        s.transactions.add(t);
        System.out.println("[stub-server] checkout " + t.payment_token + " for transaction " + t.id + " (" + money(t.value) + ")");
        return with(ok(tr("The checkout is ready", "عملية الدفع جاهزة")), "Transaction", transactionView(t));
    }

    private JsonObject checkPayment(Request r) {
        User u = me(r);
        Transaction t = s.transaction(r.getInt("transaction_id", 0));
        if (t == null || t.user_id != u.id || t.type != 1) throw fail("The transaction was not found", "العملية غير موجودة");
        if (t.status == 1 && s.gatewayPaid.contains(t.id)) t.status = 2;
        if (t.status != 2) throw fail("The payment has not been completed", "لم تكتمل عملية الدفع");
        return with(ok(tr("The payment is complete", "تمت عملية الدفع")), "Transaction", transactionView(t));
    }

    /** With bank fields: a withdraw of that amount. With no fields: a refund of the whole available balance. */
    private JsonObject requestRefund(Request r) {
        User u = me(r);
        double available = s.balance(u.id)[0];
        Transaction t = new Transaction();
        if (r.hasBody) {
            Double amount = r.getDouble("amount");
            List<String> errors = new ArrayList<>();
            if (amount == null || amount <= 0) errors.add(tr("Enter a valid amount", "أدخل مبلغاً صحيحاً"));
            if (r.get("name") == null) errors.add(tr("The account holder's name is required", "اسم صاحب الحساب مطلوب"));
            if (r.get("iban") == null) errors.add(tr("The IBAN is required", "رقم الآيبان مطلوب"));
            if (!errors.isEmpty()) throw new Fail(errors);
            if (amount > available + 0.005) throw fail("The amount is more than your available balance", "المبلغ أكبر من رصيدك المتاح");
            t.value = round(amount);
            t.bank = new JsonObject();
            for (String k : new String[]{"name", "swift_code", "iban", "address_1", "address_2", "address_3"}) t.bank.addProperty(k, r.get(k));
        } else {
            if (available <= 0) throw fail("You have no balance to refund", "لا يوجد رصيد لاسترداده");
            t.value = round(available);
        }
        t.id = s.newId();
        t.user_id = u.id;
        t.type = 2;
        t.status = 1;
        t.created_at = Store.now();
        s.transactions.add(t);
        return with(ok(tr("Your request has been sent", "تم إرسال طلبك")), "Transaction", transactionView(t));
    }

    // ---- tickets, notifications

    private JsonObject tickets(Request r) {
        User u = me(r);
        List<Ticket> list = new ArrayList<>();
        for (Ticket t : s.tickets) if (t.user_id == u.id) list.add(t);
        list.sort(Comparator.comparingInt((Ticket t) -> t.id).reversed());
        return page(r, 10, "Tickets", list, this::ticketView);
    }

    private Ticket ownTicket(User u, int id) {
        Ticket t = s.ticket(id);
        if (t == null || t.user_id != u.id) throw fail("The ticket was not found", "التذكرة غير موجودة");
        return t;
    }

    private JsonObject storeTicket(Request r) {
        User u = me(r);
        List<String> errors = new ArrayList<>();
        if (r.get("title") == null) errors.add(tr("The title is required", "العنوان مطلوب"));
        if (r.get("message") == null) errors.add(tr("The message is required", "الرسالة مطلوبة"));
        if (!errors.isEmpty()) throw new Fail(errors);
        Ticket t = new Ticket();
        t.id = s.newId();
        t.user_id = u.id;
        t.title = r.get("title");
        t.message = r.get("message");
        t.created_at = Store.now();
        s.tickets.add(t);
        return with(ok(tr("Your ticket has been sent; we will answer soon", "تم إرسال تذكرتك وسنرد قريباً")), "Ticket", ticketView(t));
    }

    private JsonObject ticketResponse(Request r) {
        User u = me(r);
        Ticket t = s.ticket(r.getInt("ticket_id", 0));
        if (t == null || t.user_id != u.id) throw fail("You can only reply to your own tickets", "يمكنك الرد على تذاكرك فقط");
        if (t.status != 1) throw fail("This ticket is closed", "هذه التذكرة مغلقة");
        if (r.get("response") == null) throw fail("The reply is required", "الرد مطلوب");
        addReply(t, u.id, u.name, r.get("response"));
        return with(ok(tr("Your reply has been sent", "تم إرسال ردك")), "Ticket", ticketView(t));
    }

    Reply addReply(Ticket t, int userId, String userName, String text) {
        Reply reply = new Reply();
        reply.id = s.newId();
        reply.user_id = userId;
        reply.user_name = userName;
        reply.response = text;
        reply.created_at = Store.now();
        t.responses.add(reply);
        return reply;
    }

    private JsonObject notifications(Request r) {
        User u = me(r);
        List<Notification> list = new ArrayList<>();
        for (Notification n : s.notifications) if (n.user_id == u.id) list.add(n);
        list.sort(Comparator.comparing((Notification n) -> n.created_at).thenComparingInt(n -> n.id).reversed());
        return page(r, 10, "Notifications", list, (Notification n) -> obj("id", n.id, "title", n.title, "message", n.message,
                "type", String.valueOf(n.type), "ref_id", String.valueOf(n.ref_id), "read_at", n.read_at, "created_at", n.created_at));
    }

    private JsonObject readAll(Request r) {
        User u = me(r);
        String now = Store.now();
        for (Notification n : s.notifications) if (n.user_id == u.id && n.read_at == null) n.read_at = now;
        return ok(tr("All notifications are read", "تمت قراءة كل الإشعارات"));
    }

    // ---- chat

    private JsonObject rooms(Request r) {
        User u = me(r);
        List<Room> list = new ArrayList<>();
        for (Room room : s.rooms) if ((room.user1 == u.id || room.user2 == u.id) && latest(room) != null) list.add(room);
        list.sort(Comparator.comparingInt((Room room) -> latest(room).id).reversed());
        return page(r, 10, "ChatRooms", list, room -> roomView(room, u));
    }

    private JsonObject createRoom(Request r) {
        User u = me(r);
        User other = s.user(r.getInt("user_id", 0));
        if (other == null) throw fail("The user was not found", "المستخدم غير موجود");
        if (other == u) throw fail("You cannot chat with yourself", "لا يمكنك محادثة نفسك");
        return with(ok(null), "ChatRoom", roomView(room(u.id, other.id), u));
    }

    Room room(int a, int b) {
        Room room = s.roomBetween(a, b);
        if (room == null) {
            room = new Room();
            room.id = s.newId();
            room.user1 = a;
            room.user2 = b;
            room.created_at = Store.now();
            s.rooms.add(room);
        }
        return room;
    }

    private Room memberRoom(User u, int roomId) {
        Room room = s.room(roomId);
        if (room == null || (room.user1 != u.id && room.user2 != u.id)) throw fail("The chat was not found", "المحادثة غير موجودة");
        return room;
    }

    /** Newest first; reading a page marks the other user's messages in the room as read. */
    private JsonObject messages(Request r) {
        User u = me(r);
        Room room = memberRoom(u, r.getInt("chat_room_id", 0));
        List<Message> list = new ArrayList<>();
        String now = Store.now();
        for (Message m : s.messages) {
            if (m.room_id != room.id) continue;
            list.add(m);
            if (m.user_id != u.id && m.read_at == null) m.read_at = now;
        }
        list.sort(Comparator.comparingInt((Message m) -> m.id).reversed());
        return page(r, 20, "ChatRoomMessages", list, this::messageView);
    }

    private JsonObject createMessage(Request r) {
        User u = me(r);
        Room room = memberRoom(u, r.getInt("chat_room_id", 0));
        int type = r.getInt("type", 0);
        if (type < 1 || type > 5) throw fail("The message type is not valid", "نوع الرسالة غير صحيح");
        String text;
        if (type == 1 || type == 5) {
            text = r.get("message");
            if (text == null) throw fail("The message is required", "الرسالة مطلوبة");
        } else {
            Request.Upload file = r.files.containsKey("message") ? r.files.get("message") : firstFile(r);
            if (file == null) throw fail("Attach a file", "أرفق ملفاً");
            text = keep(file, "chat");
        }
        return with(ok(tr("Sent", "تم الإرسال")), "ChatRoomMessage", messageView(send(u, room, type, text)));
    }

    /** Keeps the message, publishes it on the relay and notifies the other user (type 4, ref_id the sender). */
    Message send(User from, Room room, int type, String text) {
        Message m = new Message();
        m.id = s.newId();
        m.room_id = room.id;
        m.user_id = from.id;
        m.type = type;
        m.message = text;
        m.created_at = Store.now();
        s.messages.add(m);
        JsonObject data = new JsonObject();
        data.add("message", messageView(m));
        relay.publish("chat_room." + room.id + ".new_message", "CreateMessageEvent", data.toString());
        User other = s.user(room.user1 == from.id ? room.user2 : room.user1);
        String[] preview = preview(m);
        s.notify(other.id, 4, from.id, from.name, tr(other, preview[0], preview[1]));
        return m;
    }

    private static String[] preview(Message m) {
        switch (m.type) {
            case 2: return new String[]{"Voice message", "رسالة صوتية"};
            case 3: return new String[]{"Image", "صورة"};
            case 4: return new String[]{"File", "ملف"};
            case 5: return new String[]{"Location", "موقع"};
            default: return new String[]{m.message, m.message};
        }
    }

    /** The text, or for voice, image and file the full URL of the kept file. */
    private String content(Message m) {
        return m.type >= 2 && m.type <= 4 ? url(m.message) : m.message;
    }

    private Message latest(Room room) {
        Message last = null;
        for (Message m : s.messages) if (m.room_id == room.id && (last == null || m.id > last.id)) last = m;
        return last;
    }

    // ---- views: the Gson names of the app's models

    JsonObject publicUser(User u) {
        Store.City city = s.city(u.city_id);
        JsonArray cats = new JsonArray();
        for (int id : u.category_ids) {
            Category c = s.category(id);
            if (c == null) continue;
            JsonArray subs = new JsonArray();
            for (Category sub : c.sub_categories) if (u.sub_category_ids.contains(sub.id)) subs.add(categoryView(sub));
            cats.add(obj("id", c.id, "name", t(c.name), "image", url(c.image), "SubCategory", subs));
        }
        return obj("id", u.id, "name", u.name, "email", u.email, "mobile", u.mobile, "app_locale", u.app_locale,
                "type", u.type, "city_id", u.city_id, "country_id", u.country_id, "lat", u.lat, "lng", u.lng,
                "avatar", url(u.avatar), "bio", u.bio, "rate", String.format(Locale.ENGLISH, "%.1f", u.rate),
                "mobile_verified_at", u.mobile_verified_at,
                "City", city == null ? null : obj("id", city.id, "name", t(city.name)), "Categories", cats);
    }

    /** The user as its owner sees it: with the token of the session and the unread count. */
    private JsonObject self(User u, String token, String message) {
        JsonObject v = publicUser(u);
        v.addProperty("device_token", u.device_token);
        v.addProperty("device_type", u.device_type);
        v.addProperty("notification_count", s.unreadNotifications(u.id));
        v.addProperty("access_token", token);
        return with(ok(message), "User", v);
    }

    String selfJson(User u, String token) {
        return self(u, token, null).get("User").toString();
    }

    private JsonObject categoryView(Category c) {
        return obj("id", c.id, "name", t(c.name), "image", url(c.image),
                "SubCategory", arr(c.sub_categories, this::categoryView));
    }

    private JsonObject productView(Product p) {
        User owner = s.user(p.user_id);
        Category c = s.category(p.category_id != 0 ? p.category_id : owner != null && !owner.category_ids.isEmpty() ? owner.category_ids.get(0) : 0);
        return obj("id", p.id, "user_id", p.user_id, "type", p.type, "name", t(p.name), "description", t(p.description),
                "price", p.price, "category_name", c == null ? null : t(c.name), "home_service", p.home_service,
                "Media", arr(p.media, (Store.Media m) -> obj("id", m.id, "file", url(m.file))));
    }

    JsonObject orderView(Order o) {
        JsonArray steps = new JsonArray();
        for (Step st : o.statuses) steps.add(obj("status", st.status, "created_at", st.created_at, "status_str", label(st.status, lang)));
        double owed = o.status == 1 || o.status == 2 ? Math.max(0, o.total - s.balance(o.user_id)[0]) : 0;
        Product p = s.product(o.product_id);
        return obj("id", o.id, "user_id", o.user_id, "freelancer_id", o.freelancer_id, "status", o.status,
                "quantity", o.quantity, "price", o.price, "amount", o.amount, "discount_amount", o.discount_amount,
                "total", o.total, "balance", round(owed), "delivered_date", o.delivered_date, "delivered_time", o.delivered_time,
                "note", o.note, "home_service", o.home_service, "cancel_reason", o.cancel_reason, "reject_reason", o.reject_reason,
                "rate", o.rate, "created_at", o.created_at,
                "User", publicUser(s.user(o.user_id)), "Freelancer", publicUser(s.user(o.freelancer_id)),
                "Product", p == null ? null : productView(p), "OrderStatuses", steps);
    }

    private JsonObject transactionView(Transaction t) {
        Order o = t.order_id == null ? null : s.order(t.order_id);
        return obj("id", t.id, "Order", o == null ? null : orderView(o), "type", t.type, "value", money(t.value),
                "created_at", t.created_at, "payment_token", t.payment_token, "status", t.status);
    }

    private JsonObject discountView(Discount d) {
        return obj("id", d.id, "code", d.code, "value", d.value, "limit", d.limit, "use_times", d.use_times, "expire_date", d.expire_date);
    }

    private JsonObject ticketView(Ticket t) {
        return obj("id", t.id, "title", t.title, "message", t.message, "status", t.status, "created_at", t.created_at,
                "TicketResponses", arr(t.responses, (Reply x) -> obj("id", x.id, "user_id", x.user_id, "user_name", x.user_name,
                        "response", x.response, "created_at", x.created_at)));
    }

    private JsonObject roomView(Room room, User viewer) {
        User other = s.user(room.user1 == viewer.id ? room.user2 : room.user1);
        Message last = latest(room);
        int unread = 0;
        for (Message m : s.messages) if (m.room_id == room.id && m.user_id != viewer.id && m.read_at == null) unread++;
        String when = last == null ? room.created_at : last.created_at;
        return obj("id", room.id, "unread_messages", unread, "latest_user_id", last == null ? null : String.valueOf(last.user_id),
                "latest_message", last == null ? null : content(last), "latest_type", last == null ? null : String.valueOf(last.type),
                "User", publicUser(other), "last_update", when, "last_update_formatted", formatted(when));
    }

    JsonObject messageView(Message m) {
        User from = s.user(m.user_id);
        return obj("id", m.id, "message", content(m), "type", String.valueOf(m.type), "user_id", m.user_id,
                "read_at", m.read_at, "user_name", from == null ? null : from.name, "created_at", m.created_at);
    }

    // ---- helpers

    /** Answers one page of the list under key, with paging {total, current_page}. */
    private <T> JsonObject page(Request r, int defaultPerPage, String key, List<T> all, Function<T, JsonElement> view) {
        int page = Math.max(1, r.getInt("page", 1)), perPage = Math.max(1, Math.min(1000, r.getInt("per_page", defaultPerPage)));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(all.size(), page * perPage); i++) items.add(view.apply(all.get(i)));
        JsonObject out = ok(null);
        out.add(key, items);
        out.add("paging", obj("total", all.size(), "current_page", page));
        return out;
    }

    private User me(Request r) {
        User u = s.userByToken(r.token);
        if (u == null) throw fail("Unauthenticated", "يجب تسجيل الدخول");
        return u;
    }

    /** Normalises a Saudi mobile to 9665XXXXXXXX ("05…", "5…", "+966…", "00966…"); other digits pass as they are. */
    static String mobile(String m) {
        if (m == null) return null;
        m = m.replaceAll("[\\s-]", "");
        if (m.startsWith("+")) m = m.substring(1);
        if (m.startsWith("00")) m = m.substring(2);
        if (!m.matches("\\d{9,15}")) return null;
        if (m.length() == 10 && m.startsWith("05")) return "966" + m.substring(1);
        if (m.length() == 9 && m.startsWith("5")) return "966" + m;
        return m;
    }

    /** Keeps an upload and answers its path under /files/uploads/. */
    private String keep(Request.Upload f, String prefix) {
        String name = f.fileName == null ? "file" : f.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        String path = "/files/uploads/" + prefix + "-" + s.newId() + "-" + name;
        s.uploads.put(path, new Store.Stored(contentType(name, f.contentType), f.data));
        return path;
    }

    /** From the file name first: the app sends voice notes and files as "multipart/form-data", images as "image/*". */
    private static String contentType(String name, String sent) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "pdf": return "application/pdf";
            case "doc": return "application/msword";
            case "docx": return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            case "3gp": return "audio/3gpp";
            case "mp3": return "audio/mpeg";
            case "m4a": case "mp4": return "audio/mp4";
            case "aac": return "audio/aac";
            case "amr": return "audio/amr";
            case "ogg": return "audio/ogg";
            case "wav": return "audio/wav";
            default: return sent == null || sent.contains("*") || sent.startsWith("multipart/") ? "application/octet-stream" : sent;
        }
    }

    private static Request.Upload firstFile(Request r) {
        return r.files.isEmpty() ? null : r.files.values().iterator().next();
    }

    /** A path on this server ("/files/…") becomes its full URL; other texts (links) stay. */
    private String url(String path) {
        return path != null && path.startsWith("/") ? base + path : path;
    }

    private String t(Text text) {
        return t(text, lang);
    }

    private static String t(Text text, String lang) {
        return text == null ? null : text.get(lang);
    }

    private String tr(String en, String ar) {
        return "ar".equals(lang) ? ar : en;
    }

    /** In the language of the user who will read it (notifications). */
    private static String tr(User reader, String en, String ar) {
        return reader != null && "ar".equals(reader.app_locale) ? ar : en;
    }

    static String label(int status, String lang) {
        if (status < 1 || status > STATUS_LABELS.length) return String.valueOf(status);
        return STATUS_LABELS[status - 1]["ar".equals(lang) ? 1 : 0];
    }

    private Fail fail(String en, String ar) {
        return new Fail(List.of(tr(en, ar)));
    }

    private static JsonObject status(String status, Object message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        JsonArray list = new JsonArray();
        if (message instanceof List) for (Object m : (List<?>) message) list.add(String.valueOf(m));
        else if (message != null) list.add(String.valueOf(message));
        o.addProperty("message", list.size() == 0 ? "" : list.get(0).getAsString());
        o.add("messages", list);
        return o;
    }

    private JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.add("status", status("success", message == null ? tr("Done", "تم") : message));
        return o;
    }

    private static JsonObject with(JsonObject o, String key, JsonElement value) {
        o.add(key, value);
        return o;
    }

    /** A JSON object from name/value pairs; values are String, Number, Boolean, JsonElement or null. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v == null ? null : v.toString());
        }
        return o;
    }

    private static <T> JsonArray arr(List<T> list, Function<T, JsonElement> view) {
        JsonArray a = new JsonArray();
        for (T x : list) a.add(view.apply(x));
        return a;
    }

    private static boolean contains(String text, String q) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(q);
    }

    private static double distanceKm(double lat, double lng, User u) {
        try {
            double la = Math.toRadians(Double.parseDouble(u.lat)), lo = Math.toRadians(Double.parseDouble(u.lng));
            double dLat = la - Math.toRadians(lat), dLng = lo - Math.toRadians(lng);
            double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(la) * Math.pow(Math.sin(dLng / 2), 2);
            return 6371 * 2 * Math.asin(Math.sqrt(a));
        } catch (RuntimeException e) {
            return Double.MAX_VALUE;
        }
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String money(double v) {
        return String.format(Locale.ENGLISH, "%.2f", v);
    }

    /** "HH:mm" for today, else the date. */
    private static String formatted(String when) {
        if (when == null) return null;
        String day = when.length() >= 10 ? when.substring(0, 10) : when;
        return day.equals(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date())) && when.length() >= 16
                ? when.substring(11, 16) : day;
    }
}
