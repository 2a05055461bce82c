/*
 * Declares the app's HTTP endpoints, which Retrofit implements at runtime; each method pairs a
 * verb and relative path with the response model the configured converter fills. A method call
 * only builds a Call, and nothing is sent until it is executed or enqueued; a Call can run once.
 * Several paths have overloads that send the same endpoint as a JSON body, form fields or
 * multipart parts, and Java picks one by argument types. List endpoints page through page and
 * per_page query values.
 */
package app.renbero.WebService;

import app.renbero.Models.Install.User;
import app.renbero.WebService.model.response.ChatRoomMessageResponse;
import app.renbero.WebService.model.response.ChatRoomMessagesResponse;
import app.renbero.WebService.model.response.DiscountResponse;
import app.renbero.WebService.model.response.FaqsResponse;
import app.renbero.WebService.model.response.InstallResponse;
import app.renbero.WebService.model.response.LoginResponse;
import app.renbero.WebService.model.response.MyBalanceResponse;
import app.renbero.WebService.model.response.NotificationsResponse;
import app.renbero.WebService.model.response.OrderResponse;
import app.renbero.WebService.model.response.OrdersResponse;
import app.renbero.WebService.model.response.PartnersResponse;
import app.renbero.WebService.model.response.PortfoliosResponse;
import app.renbero.WebService.model.response.ProductsResponse;
import app.renbero.WebService.model.response.RoomChatResponse;
import app.renbero.WebService.model.response.RoomChatsResponse;
import app.renbero.WebService.model.response.RootResponse;
import app.renbero.WebService.model.response.TicketResponse;
import app.renbero.WebService.model.response.TicketsResponse;
import app.renbero.WebService.model.response.TransactionResponse;
import app.renbero.WebService.model.response.TransactionsResponse;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

public interface RetrofitService {
    /**
     * The User is serialized whole by the converter into the request body; the overload below
     * sends the same registration as multipart so an image can go with it.
     */
    @POST("auth/register")
    Call<LoginResponse> createRegistration(@Body User user);

    @Multipart
    @POST("auth/register")
    Call<LoginResponse> createRegistration(@PartMap HashMap<String, RequestBody> hashmap, @Part MultipartBody.Part imageUser);

    @POST("auth/login")
    Call<LoginResponse> createLogin(@Body User user);

    /**
     * Takes no parameters, so which profile comes back depends only on what the client attaches to
     * every request.
     */
    @GET("auth/me")
    Call<LoginResponse> GetProfile();

    @POST("auth/update")
    Call<LoginResponse> editProfile(@Body User user);

    /**
     * auth/update has six overloads that differ only in argument types: map only, map plus image,
     * a single form field at 67 and 71, and a lone image part at 214 and 218, which build
     * identical requests.
     */
    @Multipart
    @POST("auth/update")
    Call<LoginResponse> editProfile(@PartMap HashMap<String, RequestBody> hashmap);

    @Multipart
    @POST("auth/update")
    Call<LoginResponse> editProfile(@PartMap HashMap<String, RequestBody> hashmap, @Part MultipartBody.Part imageUser);

    /**
     * Form-encoded, so only app_locale is posted and no other profile field is touched by this
     * request.
     */
    @FormUrlEncoded
    @POST("auth/update")
    Call<LoginResponse> editLanguageProfile(@Field("app_locale") String app_locale);

    /**
     * Picked over the map overloads because the argument is a String; posts just is_notifiable.
     */
    @FormUrlEncoded
    @POST("auth/update")
    Call<LoginResponse> editProfile(@Field("is_notifiable") String is_notifiable);

    /**
     * type and code go as form fields; ResendVerify below takes the same type as a query
     * parameter.
     */
    @FormUrlEncoded
    @POST("auth/verify")
    Call<LoginResponse> Verify(@Field("type") int type,@Field("code") String code);

    @GET("auth/resend_verify")
    Call<RootResponse> ResendVerify(@Query("type") int type);

    @FormUrlEncoded
    @POST("auth/forget_password")
    Call<RootResponse> ForgetPassword(@Field("mobile") String mobile);

    @FormUrlEncoded
    @POST("auth/reset_password")
    Call<RootResponse>ResetPassword(@Field("mobile") String mobile,@Field("password") String password,@Field("password_confirmation") String password_confirmation,@Field("code") String code);

    @POST("auth/logout")
    Call<RootResponse> logout();

    @GET("home/install")
    Call<InstallResponse> GetInstall();

    /**
     * Primitive int query values can never be null, so page and per_page are sent on every call,
     * for example page=1&per_page=20.
     */
    @GET("chats/rooms")
    Call<RoomChatsResponse> GetListRoomsChats(@Query("page") int page, @Query("per_page") int per_page);

    @FormUrlEncoded
    @POST("chats/rooms/create")
    Call<RoomChatResponse> CreateOpenChat(@Field("user_id") int user_id);

    @GET("chats/rooms/messages")
    Call<ChatRoomMessagesResponse> GetListMessagesByRoomId(@Query("chat_room_id") int chat_room_id, @Query("page") int page, @Query("per_page") int per_page);

    @FormUrlEncoded
    @POST("chats/rooms/messages/create")
    Call<ChatRoomMessageResponse> SendNewMessage(@Field("chat_room_id") int chat_room_id, @Field("type") int type, @Field("message") String message);

    /**
     * Multipart variant for attachments. The two int parts are turned into bodies by the
     * configured converter, while file is sent as given.
     */
    @Multipart
    @POST("chats/rooms/messages/create")
    Call<ChatRoomMessageResponse> SendNewMessage(@Part("chat_room_id") int chat_room_id, @Part("type") int type, @Part MultipartBody.Part file);

    /**
     * The overload below adds is_completed=true or false; this one leaves the filter out of the
     * URL entirely.
     */
    @GET("orders")
    Call<OrdersResponse> GetOrdersList(@Query("page") int page, @Query("per_page") int per_page);

    @GET("orders")
    Call<OrdersResponse> GetOrdersList(@Query("is_completed") boolean is_completed, @Query("page") int page, @Query("per_page") int per_page);

    @GET("orders/show")
    Call<OrderResponse> GetOrderById(@Query("order_id") int order_id);

    @FormUrlEncoded
    @POST("orders/update")
    Call<OrderResponse> UpdateOrderStatusById(@Field("order_id") int order_id, @Field("status") int status, @Field("cancel_reason") String cancel_reason, @Field("reject_reason") String reject_reason);

    /**
     * rate is a boxed Double, so a null rate is omitted from the form rather than sent.
     */
    @FormUrlEncoded
    @POST("orders/review")
    Call<OrderResponse> CreateNewRateOrder(@Field("order_id") int order_id, @Field("rate") Double rate, @Field("review") String review);

    /**
     * order_id is a String here, while other order endpoints take it as an int; both end up as the
     * same text in the form body.
     */
    @FormUrlEncoded
    @POST("orders/send_notification")
    Call<RootResponse> SendNotification(@Field("order_id") String order_id, @Field("message") String message);

    /**
     * Posts to the same path as the two form-encoded CreateNewOrder overloads, but as multipart
     * parts built from the map keys.
     */
    @Multipart
    @POST("orders/store")
    Call<RootResponse> CreateOrder(@PartMap HashMap<String, RequestBody> hashmap);

    @FormUrlEncoded
    @POST("orders/store")
    Call<RootResponse> CreateNewOrder(@Field("product_id") int product_id, @Field("delivered_date") String delivered_date, @Field("delivered_time") String delivered_time, @Field("quantity") int quantity, @Field("note") String note,@Field("home_service") String home_service);

    /**
     * Same as the previous overload plus discount_code, the same key CheckDiscountCode sends as a
     * query value.
     */
    @FormUrlEncoded
    @POST("orders/store")
    Call<RootResponse> CreateNewOrder(@Field("product_id") int product_id, @Field("delivered_date") String delivered_date, @Field("delivered_time") String delivered_time, @Field("quantity") int quantity, @Field("note") String note,@Field("home_service") String home_service, @Field("discount_code") String discount_code);


    @GET("notifications")
    Call<NotificationsResponse> GetNotifications(@Query("page") int page, @Query("per_page") int per_page);

    @GET("transactions/check_payment")
    Call<TransactionResponse> CheckPayment(@Query("transaction_id") int transaction_id);

    @GET("transactions/my_balance")
    Call<MyBalanceResponse> GetMyBalance();

    @GET("home/faqs")
    Call<FaqsResponse> GetMyFaqs(@Query("page") int page, @Query("per_page") int per_page);

    @GET("transactions")
    Call<TransactionsResponse>GetTransactions(@Query("page") int page, @Query("per_page") int per_page);

    /**
     * value is sent as text, so its formatting is whatever string the caller builds.
     */
    @FormUrlEncoded
    @POST("transactions/generate_checkout")
    Call<TransactionResponse>CreateTransaction(@Field("value") String value, @Field("payment_type") String payment_type);

    /**
     * All seven values are form fields; any that is null is dropped from the body.
     */
    @FormUrlEncoded
    @POST("transactions/request_refund")
    Call<TransactionResponse> CreateRequestWithdraw(@Field("amount") String amount, @Field("name") String name, @Field("swift_code") String swift_code, @Field("iban") String iban, @Field("address_1") String address_1, @Field("address_2") String address_2, @Field("address_3") String address_3);

    /**
     * Shares the request_refund path with CreateRequestWithdraw but posts with no parameters, so
     * the body is empty.
     */
    @POST("transactions/request_refund")
    Call<RootResponse> RequestRefund( );

    @GET("tickets")
    Call<TicketsResponse> GetListTickets(@Query("page") int page, @Query("per_page") int per_page);

    @GET("tickets/show")
    Call<TicketResponse>GetShowTicket(@Query("ticket_id") int ticket_id);

    @FormUrlEncoded
    @POST("tickets/store")
    Call<RootResponse>AddTickets(@Field("title") String title, @Field("message") String message);

    /**
     * The Java parameter is called message, yet the server receives it under the form key
     * response.
     */
    @FormUrlEncoded
    @POST("tickets/response")
    Call<RootResponse>AddResponseTickets(@Field("ticket_id") int ticket_id, @Field("response") String message);

    @GET("products")
    Call<ProductsResponse>GetProductsList(@Query("user_id") int user_id, @Query("type") int type, @Query("page") int page, @Query("per_page") int per_page);

    @FormUrlEncoded
    @POST("products/media/destroy")
    Call<RootResponse>DeleteMediaById(@Field("media_id") int media_id);

    @GET("portfolios")
    Call<PortfoliosResponse>GetPortfoliosList(@Query("user_id") int user_id, @Query("page") int page, @Query("per_page") int per_page);

    /**
     * Four overloads differ by arity and by the optional sub_category_id and lat/lng. Null Strings
     * for q, city_id or rate, and null Doubles for lat or lng, are left out of the query, so a
     * null value means no filter on that key.
     */
    @GET("home/get_freelancers")
    Call<PartnersResponse>GetPartnerList(@Query("category_id") int category_id,@Query("q") String q,@Query("city_id") String city_id,@Query("rate") String rate,@Query("page") int page, @Query("per_page") int per_page);

    @GET("home/get_freelancers")
    Call<PartnersResponse>GetPartnerList(@Query("category_id") int category_id,@Query("q") String q,@Query("city_id") String city_id,@Query("rate") String rate,@Query("sub_category_id") int sub_category_id,@Query("page") int page, @Query("per_page") int per_page);

    @GET("home/get_freelancers")
    Call<PartnersResponse>GetPartnerList(@Query("category_id") int category_id,@Query("q") String q,@Query("city_id") String city_id,@Query("rate") String rate,@Query("sub_category_id") int sub_category_id,@Query("page") int page, @Query("per_page") int per_page,@Query("lat") Double lat,@Query("lng") Double lng);

    @GET("home/get_freelancers")
    Call<PartnersResponse>GetPartnerList(@Query("category_id") int category_id,@Query("q") String q,@Query("city_id") String city_id,@Query("rate") String rate,@Query("page") int page, @Query("per_page") int per_page,@Query("lat") Double lat,@Query("lng") Double lng);

    /**
     * Sends only the image part, so the request is the same as the single-part editProfile
     * overload.
     */
    @Multipart
    @POST("auth/update")
    Call<LoginResponse> UpdateAvatar(@Part MultipartBody.Part imageUser);

    @Multipart
    @POST("auth/update")
    Call<LoginResponse> editProfile(@Part MultipartBody.Part imageUser);


    @FormUrlEncoded
    @POST("auth/change_password")
    Call<RootResponse>UpdateUserPassword(@Field("old_password") String old_password, @Field("password") String password, @Field("password_confirmation") String password_confirmation);

    /**
     * POST with no parameters; the server decides which notifications count as all.
     */
    @POST("notifications/read/all")
    Call<RootResponse> ReadAllNotifications();

    /**
     * GET, so the code travels in the URL query, for example ?discount_code=ABC.
     */
    @GET("home/check_discount_code")
    Call<DiscountResponse>CheckDiscountCode(@Query("discount_code") String discount_code);
}
