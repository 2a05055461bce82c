/*
 * Declares the app's server calls as one interface, each taking its request inputs plus a
 * CallbackConncation and returning void, so any result can only reach the caller through that
 * callback. Form fields and file uploads use OkHttp's RequestBody and MultipartBody.Part types,
 * and most list calls take a page number and a page size. Several names are overloaded and told
 * apart only by the count and types of their arguments.
 */
package app.renbero.Manager;

import app.renbero.CallBack.CallbackConncation;
import app.renbero.Models.Install.User;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Part;

public interface RetrofitManager {


    void createLogin(User user, CallbackConncation callbackConnaction);

    void logout(CallbackConncation callbackConnaction);

    void createRegistration(User user, CallbackConncation callbackConnaction);

    /**
     * Multipart form: the text fields travel as a map of RequestBody values and one file as a
     * single MultipartBody.Part.
     */
    void createRegistration(HashMap<String, RequestBody> request, MultipartBody.Part part, CallbackConncation callbackConnaction);

    /**
     * The int type is passed together with the code; ResendVerify takes an int type of its own.
     */
    void Verify(int type, String code, CallbackConncation callbackConnaction);

    void ResendVerify(int type, CallbackConncation callbackConnaction);

    void GetProfile(CallbackConncation callbackConnaction);

    /**
     * The three editProfile overloads differ only in their argument: a User, a map of RequestBody
     * fields, or one MultipartBody.Part.
     */
    void editProfile(User user, CallbackConncation callbackConnaction);

    void editProfile(HashMap<String, RequestBody> request, CallbackConncation callbackConnaction);

    void editProfile(@Part MultipartBody.Part part, CallbackConncation callbackConnaction);

    void UpdateAvatar(MultipartBody.Part part, CallbackConncation callbackConnaction);

    void editLanguageProfile(String language, CallbackConncation callbackConnaction);

    void GetInstall(CallbackConncation callbackConnaction);

    /**
     * Lists are paged: page is the page number, perPage or pageSize the number of items on a page.
     */
    void getProductsList(int userId, int type, int page, int perPage, CallbackConncation callbackConnaction);

    void ForgetPassword(String mobile, CallbackConncation callbackConnaction);

    void GetPortfoliosList(int partnerId, int page, int pageSize, CallbackConncation callbackConnaction);

    /**
     * password and passwordConfirm are both passed on; nothing in this interface compares them.
     */
    void UpdateUserPassword(String oldPassword, String password, String passwordConfirm, CallbackConncation callbackConnaction);

    /**
     * All four inputs are Strings, so only their order keeps mobile, password, confirmation and
     * code apart.
     */
    void ResetPassword(String mobile, String password, String passwordConfirm, String code, CallbackConncation callbackConnaction);

    void GetMyFaqs(int page, int pageSize, CallbackConncation callbackConnaction);

    void GetNotifications(int page, int pageSize, CallbackConncation callbackConnaction);

    void ReadAllNotifications(CallbackConncation callbackConnaction);

    void GetTransactions(int page, int pageSize, CallbackConncation callbackConnaction);

    /**
     * amount is passed as text rather than a number, so any parsing or formatting happens outside
     * this interface.
     */
    void CreateTransaction(String amount, String paymentType, CallbackConncation callbackConnaction);

    void CheckPayment(int transactionId, CallbackConncation callbackConnaction);

    void RequestRefund(CallbackConncation callbackConnaction);

    /**
     * All seven inputs are plain Strings, so a misordered name, swiftCode, iban or address line
     * still compiles.
     */
    void CreateRequestWithdraw(String amount, String name, String swiftCode, String iban, String address1, String address2, String address3, CallbackConncation callbackConnaction);

    void GetMyBalance(CallbackConncation callbackConnaction);

    /**
     * The shortest form takes neither a subCategoryId nor a location.
     */
    void GetPartnerList(int categoryId, String q, String cityId, String rate, int page, int perPage, CallbackConncation callbackConnaction);

    /**
     * These overloads are told apart only by count and type. An int after rate selects the
     * subCategoryId variants, and two Doubles add a lat and lng location.
     */
    void GetPartnerList(int categoryId, String q, String cityId, String rate, int page, int perPage, Double lat, Double lng, CallbackConncation callbackConnaction);

    /**
     * subCategoryId, page and perPage are all ints, so a call that passes them in the wrong order
     * still compiles.
     */
    void GetPartnerList(int categoryId, String q, String cityId, String rate, int subCategoryId, int page, int perPage, CallbackConncation callbackConnaction);

    void GetPartnerList(int categoryId, String q, String cityId, String rate, int subCategoryId, int page, int perPage, Double lat, Double lng, CallbackConncation callbackConnaction);

    /**
     * The order goes as a map of RequestBody fields, unlike CreateNewOrder, which takes typed
     * arguments.
     */
    void CreateOrder(HashMap<String, RequestBody> map, CallbackConncation callbackConnaction);

    void GetOrdersList(int page, int perPage, CallbackConncation callbackConnaction);

    void GetOrdersList(boolean isCompleted, int page, int perPage, CallbackConncation callbackConnaction);

    void GetOrderById(int orderId, CallbackConncation callbackConnaction);

    /**
     * Both reason strings are passed on every call, whatever the value of the int status.
     */
    void UpdateOrderStatusById(int orderId, int status, String cancelReason, String rejectReason, CallbackConncation callbackConnaction);

    /**
     * Both CreateNewOrder overloads take the same six values; the second adds a discountCode. The
     * overload is chosen by argument count alone.
     */
    void CreateNewOrder(int productId, String deliveredDate, String deliveredTime, int quantity, String note, String homeService, CallbackConncation callbackConnaction);

    void CreateNewOrder(int productId, String deliveredDate, String deliveredTime, int quantity, String note, String homeService, String discountCode, CallbackConncation callbackConnaction);

    /**
     * rate is a boxed Double, so null is accepted where a primitive double would not be.
     */
    void CreateNewRateOrder(int orderId, Double rate, String comment, CallbackConncation callbackConnaction);

    void CheckDiscountCode(String coupon, CallbackConncation callbackConnaction);

    void GetListRoomsChats(int page, int perPage, CallbackConncation callbackConnaction);

    void GetListMessagesByRoomId(int roomChatId, int page, int perPage, CallbackConncation callbackConnaction);

    void SendNewMessage(int roomChatId, int type, String message, CallbackConncation callbackConnaction);

    /**
     * Takes the same roomChatId and type as the text form, but the message travels as a
     * MultipartBody.Part.
     */
    void SendNewMessage(int roomChatId, int type, @Part MultipartBody.Part message, CallbackConncation callbackConnaction);

    void GetListTickets(int page, int perPage, CallbackConncation callbackConnaction);

    void AddTickets(String subject, String message, CallbackConncation callbackConnaction);

    void GetShowTicket(int ticketId, CallbackConncation callbackConnaction);

    void AddResponseTickets(int ticketId, String message, CallbackConncation callbackConnaction);

    /**
     * Takes only a userId; unlike the other chat calls, no room id is passed.
     */
    void CreateOpenChat(int userId, CallbackConncation callbackConnaction);


}
