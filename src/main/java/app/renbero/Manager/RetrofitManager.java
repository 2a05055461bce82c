package app.renbero.Manager;

import app.renbero.CallBack.CallbackConncation;
import app.renbero.Models.Install.User;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Part;

/**
 * Every call returns nothing directly and reports its outcome only through the CallbackConncation
 * passed as the last argument.
 */
public interface RetrofitManager {


    void createLogin(User user, CallbackConncation callbackConnaction);

    void logout(CallbackConncation callbackConnaction);

    void createRegistration(User user, CallbackConncation callbackConnaction);

    /**
     * The multipart form of registration carries the text fields as a map of RequestBody values
     * keyed by field name, beside one file part.
     */
    void createRegistration(HashMap<String, RequestBody> request, MultipartBody.Part part, CallbackConncation callbackConnaction);

    void Verify(int userId, String verifyCode, CallbackConncation callbackConnaction);

    void ResendVerify(int userId, CallbackConncation callbackConnaction);

    void GetProfile(CallbackConncation callbackConnaction);

    void editProfile(User user, CallbackConncation callbackConnaction);

    void editProfile(HashMap<String, RequestBody> request, CallbackConncation callbackConnaction);

    void editProfile(@Part MultipartBody.Part part, CallbackConncation callbackConnaction);

    void UpdateAvatar(MultipartBody.Part part, CallbackConncation callbackConnaction);

    void editLanguageProfile(String language, CallbackConncation callbackConnaction);

    void GetInstall(CallbackConncation callbackConnaction);

    /**
     * Lists paged with take and skip count items; the ones with page and pageSize count pages.
     */
    void getProductsList(int categoryId, int subCategoryId, int take, int skip, CallbackConncation callbackConnaction);

    void ForgetPassword(String email, CallbackConncation callbackConnaction);

    void GetPortfoliosList(int partnerId, int page, int pageSize, CallbackConncation callbackConnaction);

    void UpdateUserPassword(String password, String newPassword, String passwordConfirm, CallbackConncation callbackConnaction);

    void ResetPassword(String code, String email, String password, String passwordConfirm, CallbackConncation callbackConnaction);

    void GetMyFaqs(int page, int pageSize, CallbackConncation callbackConnaction);

    void GetNotifications(int page, int pageSize, CallbackConncation callbackConnaction);

    void ReadAllNotifications(CallbackConncation callbackConnaction);

    void GetTransactions(int page, int pageSize, CallbackConncation callbackConnaction);

    void CreateTransaction(String amount, String ref, CallbackConncation callbackConnaction);

    void CheckPayment(int transactionId, CallbackConncation callbackConnaction);

    void RequestRefund(CallbackConncation callbackConnaction);

    void CreateRequestWithdraw(String balance, String bankName, String branchName, String ownerName, String ibanNumber, String accountNumber, String securityCode, CallbackConncation callbackConnaction);

    void GetMyBalance(CallbackConncation callbackConnaction);

    void GetPartnerList(int page, String searchText, String lat, String lng, int take, int skip, CallbackConncation callbackConnaction);

    /**
     * These overloads are told apart only by count and type. An int after skip selects the favOnly
     * variants, and two Doubles add a min and max range.
     */
    void GetPartnerList(int page, String searchText, String lat, String lng, int take, int skip, Double min, Double max, CallbackConncation callbackConnaction);

    void GetPartnerList(int page, String searchText, String lat, String lng, int take, int skip, int favOnly, CallbackConncation callbackConnaction);

    void GetPartnerList(int page, String searchText, String lat, String lng, int take, int skip, int favOnly, Double min, Double max, CallbackConncation callbackConnaction);

    void CreateOrder(HashMap<String, RequestBody> map, CallbackConncation callbackConnaction);

    void GetOrdersList(int take, int skip, CallbackConncation callbackConnaction);

    void GetOrdersList(boolean state, int take, int skip, CallbackConncation callbackConnaction);

    void GetOrderById(int OrderId, CallbackConncation callbackConnaction);

    void UpdateOrderStatusById(int OrderId, int reatedUserId, String reatedMessage, String canceledReasone, CallbackConncation callbackConnaction);

    /**
     * Both CreateNewOrder overloads take three Strings around packageId, but the third argument is
     * titleOrder here and desc in the other. The overload is chosen by argument count alone, so
     * mixing them up still compiles.
     */
    void CreateNewOrder(int partnerIdId, String subject, String titleOrder, int packageId, String desc, String deliveryDate, CallbackConncation callbackConnaction);

    void CreateNewOrder(int partnerIdId, String subject, String desc, int packageId, String address, String mobileNo, String orderImagePath, CallbackConncation callbackConnaction);

    void CreateNewRateOrder(int orderId, Double rate, String comment, CallbackConncation callbackConnaction);

    void CheckDiscountCode(String coupon, CallbackConncation callbackConnaction);

    void GetListRoomsChats(int take, int skip, CallbackConncation callbackConnaction);

    void GetListMessagesByRoomId(int roomChatId, int take, int skip, CallbackConncation callbackConnaction);

    void SendNewMessage(int roomChatId, int sentToUserId, String message, CallbackConncation callbackConnaction);

    /**
     * This overload differs from the text one only in its third parameter, so a bare null literal
     * there is ambiguous and will not compile.
     */
    void SendNewMessage(int roomChatId, int sentToUserId, @Part MultipartBody.Part imagePartJPG, CallbackConncation callbackConnaction);

    void GetListTickets(int take, int skip, CallbackConncation callbackConnaction);

    void AddTickets(String subject, String message, CallbackConncation callbackConnaction);

    void GetShowTicket(int ticketId, CallbackConncation callbackConnaction);

    void AddResponseTickets(int sentUserId, String message, CallbackConncation callbackConnaction);

    void CreateOpenChat(int sentUserId, CallbackConncation callbackConnaction);


}
