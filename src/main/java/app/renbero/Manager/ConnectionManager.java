/*
 * Wraps each backend request the app makes in one shape: show the full-screen layout_loading
 * overlay, often ask InternetConnectionUtils whether a connection exists, enqueue the matching
 * call on RetrofitWebService.getService(mContext), and report back through a CallbackConncation.
 * Most replies go through getResponse, which checks the HTTP code and the RootResponse status and
 * either hands the Response to the caller or shows an error dialog. A few methods pass the raw
 * Response straight through and leave every check to the caller. Most result handling is posted to
 * handler on the main looper, and where the connectivity check says offline, a dialog's retry
 * calls the same method again with the same arguments. One instance is bound to one Activity,
 * whose layout must hold R.id.layout_loading, and every request made through the instance shares
 * that one overlay.
 */
package app.renbero.Manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.renbero.CallBack.CallbackConncation;
import app.renbero.CallBack.InstallCallback;
import app.renbero.CallBack.InternetAvailableCallback;
import app.renbero.Hellper.InternetConnectionUtils;
import app.renbero.Models.Install.User;
import app.renbero.R;
import app.renbero.Ui.Activities.SplashActivity;
import app.renbero.WebService.RetrofitWebService;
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
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Part;

/**
 * Implements RetrofitManager with one method per endpoint. Each public method shows the overlay,
 * sends one request and posts the result, so a change to how errors are shown must be made in
 * getResponse or repeated in each method that bypasses it.
 */
public class ConnectionManager implements RetrofitManager {
    /**
     * Overlay found once in the constructor and shared by every request, so overlapping requests
     * share its visibility: whichever request finishes first sets it to GONE for all of them.
     */
    private FrameLayout layout_loading;
    /**
     * The owning Activity, used for string resources, dialogs, view lookups and the service;
     * logout's failure path also finishes it.
     */
    private Activity mContext;
    /**
     * Bound to the main looper, so a Runnable posted here runs on the UI thread whichever thread
     * delivered the network result.
     */
    private Handler handler;
    /**
     * Matched against RootResponse.getStatus().getStatus() with TextUtils.equals, which is exact
     * and case-sensitive. Example: a status of "Success" equals none of the three strings and
     * falls through every branch.
     */
    private String StatusSuccess = "success";
    private String StatusFail = "fail";
    private String StatusError = "error";

    /**
     * Must be constructed after the Activity's content view is set: before that, or when the
     * layout has no R.id.layout_loading, findViewById returns null and the setOnClickListener call
     * below throws NullPointerException.
     */
    public ConnectionManager(Activity context) {
        mContext = context;
        layout_loading = context.findViewById(R.id.layout_loading);
        // The empty listener makes the overlay clickable, so while it is visible it takes taps
        // that would otherwise reach the views underneath it.
        layout_loading.setOnClickListener(v -> {
        });
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Hands Message to DialogManager.showCustomErrorDialog under the R.string.error title, with no
     * retry action, so the user has to repeat the action. Failure handlers pass t.getMessage() +
     * "", so a Throwable without a message arrives here as the four-letter text "null".
     */
    private void OpenDialogError(String Message) {
        DialogManager.showCustomErrorDialog(mContext,
                mContext.getResources().getString(R.string.error), Message);
    }

    /**
     * Error dialog with a button labelled R.string.retry, used only by GetInstall. Its listener
     * ignores the Status value and calls GetInstall with the same Callback, so any status reported
     * back by the dialog reruns the install request from the top.
     */
    private void OpenDialogErrorAction(String Message, final CallbackConncation Callback) {
        DialogManager.showTwoActionDialog(mContext,
                mContext.getResources().getString(R.string.error), Message,
                mContext.getResources().getString(R.string.retry),
                new InstallCallback() {
                    @Override
                    public void onStatusDone(String Status) {
                        // Going back through GetInstall shows the overlay again and repeats the
                        // connectivity check before the request is resent.
                        GetInstall(Callback);
                    }
                });
    }

    /**
     * Offline dialog for every method that checks connectivity first. The wrapping listener hides
     * the overlay for any status and forwards only the exact string "retry" to installCallback, so
     * any other status leaves the request abandoned with the overlay hidden.
     */
    private void InternetUnAvailableDialog(String Message, final InstallCallback installCallback) {
        DialogManager.InternetUnAvailableDialog(mContext,
                mContext.getResources().getString(R.string.error), Message,
                new InstallCallback() {
                    @Override
                    public void onStatusDone(String Status) {
                        // Hidden before the status test, so the overlay is gone even when nothing
                        // is retried; on retry the forwarded call shows it again.
                        layout_loading.setVisibility(View.GONE);
                        // TextUtils.equals accepts null, so a null Status fails the match quietly
                        // instead of throwing.
                        if (TextUtils.equals("retry",Status))
                            installCallback.onStatusDone(Status);
                    }
                });
    }

    /**
     * Shared reply handler. With an OK code and a body it reads the body's status: "success"
     * passes the whole Response to Callback.onResponse, while "fail" and "error" both show the
     * server's message text in a plain dialog and never reach Callback. A null body or a non-OK
     * code shows R.string.InternalServerError instead. The body is cast to RootResponse without a
     * check, so every response type routed here must be a RootResponse or a subclass, or the cast
     * throws ClassCastException.
     */
    private void getResponse(Response response, final CallbackConncation Callback) {
        Log.e("response", response.toString());
        // Example: an OK code with a body whose status is "fail" shows that body's message text,
        // hides the overlay and leaves Callback uncalled, so a caller waiting in onResponse hears
        // nothing further.
        if (RootManager.RESPONSE_CODE_OK == response.code()) {
            if (response.body() != null) {
                // getStatus() is dereferenced directly, so a body whose getStatus() returns null
                // throws NullPointerException here before any branch runs.
                Log.e("response", ((RootResponse) response.body()).getStatus().getStatus());
                if (TextUtils.equals(((RootResponse) response.body()).getStatus().getStatus(), StatusSuccess)) {
                    Callback.onResponse(response);
                } else if (TextUtils.equals(((RootResponse) response.body()).getStatus().getStatus(), StatusFail)) {
                    OpenDialogError(((RootResponse) response.body())
                            .getStatus().getMessageList());
                } else if (TextUtils.equals(((RootResponse) response.body()).getStatus().getStatus(), StatusError)) {
                    OpenDialogError(((RootResponse) response.body())
                            .getStatus().getMessageList());
                }
            } else {
                // Retrofit gives a null body on an OK code for replies such as 204, which lands
                // here with the generic server-error text.
                OpenDialogError(mContext.getResources().getString(R.string.InternalServerError));
            }
            // Hidden only on the OK-code path; for other codes this method leaves the overlay
            // alone, and every caller hides it itself right after posting this handler.
            layout_loading.setVisibility(View.GONE);
        } else
            OpenDialogError(mContext.getResources().getString(R.string.InternalServerError));

    }

    /**
     * Requests the install data and checks its status inline instead of through getResponse,
     * because each failure here offers a retry that reruns GetInstall. "fail", a null body, a
     * non-OK code and a transport failure open OpenDialogErrorAction; "error" opens the plain
     * dialog with no retry; only "success" reaches Callback.
     */
    @Override
    public void GetInstall(final CallbackConncation Callback) {
        // Shown before the connectivity check so progress is visible while it runs; the offline
        // branch hides it again through the dialog listener.
        layout_loading.setVisibility(View.VISIBLE);
        // The answer arrives in onInternetAvailable; only when isConnected is true is the request
        // enqueued, otherwise the offline dialog is posted instead.
        InternetConnectionUtils.isInternetAvailable(mContext.getApplicationContext(), new InternetAvailableCallback() {
            @Override
            public void onInternetAvailable(boolean isConnected) {
                if (isConnected) {
                    // The service is obtained from RetrofitWebService for this call rather than
                    // held in a field of this manager.
                    RetrofitWebService.getService(mContext).GetInstall().enqueue(new Callback<InstallResponse>() {
                        @Override
                        public void onResponse(Call<InstallResponse> call, final retrofit2.Response<InstallResponse> response) {
                            // The reply is examined inside a posted Runnable so that any dialog it
                            // opens is created on the main looper's thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Example: code equal to RootManager.RESPONSE_CODE_OK with a
                                    // body whose status is "success" goes to Callback; the same
                                    // reply with status "fail" opens the retry dialog with the
                                    // server's message text instead.
                                    if (RootManager.RESPONSE_CODE_OK == response.code()) {
                                        if (response.body() != null) {
                                            Log.e("response", response.body().toString());
                                            if (TextUtils.equals(response.body().getStatus().getStatus(), StatusSuccess)) {
                                                Callback.onResponse(response);
                                            } else if (TextUtils.equals(response.body().getStatus().getStatus(), StatusFail)) {
                                                OpenDialogErrorAction(response.body().getStatus().getMessageList(), Callback);
                                            } else if (TextUtils.equals(response.body().getStatus().getStatus(), StatusError)) {
                                                OpenDialogError(response.body().getStatus().getMessageList());
                                            }
                                        } else {
                                            OpenDialogErrorAction(mContext.getResources().getString(R.string.InternalServerError), Callback);
                                        }
                                    } else {
                                        OpenDialogErrorAction(mContext.getResources().getString(R.string.InternalServerError), Callback);
                                    }
                                }
                            });
                            // This hide sits outside the posted Runnable, so it runs as soon as
                            // onResponse does, without waiting for the reply to be examined.
                            layout_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<InstallResponse> call, final Throwable t) {
                            // A transport failure posts the retry dialog; appending "" turns a
                            // null exception message into the text "null" rather than passing null
                            // on to the dialog.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    OpenDialogErrorAction(t.getMessage() + "", Callback);
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });


                        }
                    });
                } else {
                    // Offline: the dialog's retry hides the overlay and calls GetInstall again
                    // with the same Callback, which shows the overlay and repeats the check. There
                    // is no limit; each retry tap is one more attempt.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            InternetUnAvailableDialog(mContext.getString(R.string.no_internet_connection), new InstallCallback() {
                                @Override
                                public void onStatusDone(String Status) {
                                    layout_loading.setVisibility(View.GONE);
                                    GetInstall(Callback);
                                }
                            });

                        }
                    });

                }
            }
        });
    }

    /**
     * Requests the profile as a LoginResponse and, unlike most methods here, passes every reply
     * straight to Callback without getResponse. The caller therefore receives non-OK codes, null
     * bodies and "fail" statuses and must check response.code(), body() and the status itself;
     * transport failures still show the plain dialog and never reach Callback.
     */
    @Override
    public void GetProfile(final CallbackConncation Callback) {

        layout_loading.setVisibility(View.VISIBLE);
        InternetConnectionUtils.isInternetAvailable(mContext.getApplicationContext(), new InternetAvailableCallback() {
            @Override
            public void onInternetAvailable(boolean isConnected) {
                if (isConnected) {
                    // Enqueued only after the connectivity check reported a connection.
                    RetrofitWebService.getService(mContext).GetProfile().enqueue(new Callback<LoginResponse>() {
                        @Override
                        public void onResponse(Call<LoginResponse> call, final retrofit2.Response<LoginResponse> response) {

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // No status check: a reply with code 401 or 500 reaches
                                    // Callback exactly like a successful one.
                                    Callback.onResponse(response);
                                }
                            });
                            layout_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<LoginResponse> call, final Throwable t) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Plain dialog without retry; only the offline branch below
                                    // offers a retry.
                                    OpenDialogError(t.getMessage() + "");
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });

                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The retry re-enters GetProfile with the same Callback, repeating the
                            // connectivity check.
                            InternetUnAvailableDialog(mContext.getString(R.string.no_internet_connection), new InstallCallback() {
                                @Override
                                public void onStatusDone(String Status) {
                                    layout_loading.setVisibility(View.GONE);
                                    GetProfile(Callback);
                                }
                            });

                        }
                    });

                }
            }
        });
    }

    /**
     * Sends the User to the login endpoint and routes the reply through getResponse, so Callback
     * fires only for an OK code whose body status is "success". Any other outcome ends in an error
     * dialog and Callback is never called.
     */
    @Override
    public void createLogin(final User user, final CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        InternetConnectionUtils.isInternetAvailable(mContext.getApplicationContext(), new InternetAvailableCallback() {
            @Override
            public void onInternetAvailable(boolean isConnected) {
                if (isConnected) {
                    // The same user reference captured here is what the offline retry passes back
                    // into createLogin.
                    RetrofitWebService.getService(mContext).createLogin(user).enqueue(new Callback<LoginResponse>() {
                        @Override
                        public void onResponse(Call<LoginResponse> call, final retrofit2.Response<LoginResponse> response) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // getResponse chooses between Callback and an error dialog; a
                                    // "fail" status, for instance, shows the server's message and
                                    // nothing reaches Callback.
                                    getResponse(response, Callback);
                                }
                            });
                            // The overlay is hidden here for every reply, including non-OK codes
                            // that getResponse itself leaves untouched.
                            layout_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<LoginResponse> call, final Throwable t) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Login transport failures show a plain dialog without retry;
                                    // only an offline result from the connectivity check offers
                                    // one.
                                    OpenDialogError(t.getMessage() + "");
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });

                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            InternetUnAvailableDialog(mContext.getString(R.string.no_internet_connection), new InstallCallback() {
                                @Override
                                public void onStatusDone(String Status) {
                                    layout_loading.setVisibility(View.GONE);
                                    // Reruns createLogin with the captured user and Callback,
                                    // starting again from the overlay and the connectivity check.
                                    createLogin(user, Callback);
                                }
                            });

                        }
                    });

                }
            }
        });
    }


    /**
     * Registration from a User object, following the same flow as createLogin: connectivity check,
     * request, getResponse, with a retry offered only when the check reports no connection.
     */
    @Override
    public void createRegistration(final User user, final CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        InternetConnectionUtils.isInternetAvailable(mContext.getApplicationContext(), new InternetAvailableCallback() {
            @Override
            public void onInternetAvailable(boolean isConnected) {
                if (isConnected) {
                    RetrofitWebService.getService(mContext).createRegistration(user).enqueue(new Callback<LoginResponse>() {
                        @Override
                        public void onResponse(Call<LoginResponse> call, final retrofit2.Response<LoginResponse> response) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Only "success" reaches Callback; "fail" and "error" show the
                                    // server's messages in a dialog.
                                    getResponse(response, Callback);
                                }
                            });
                            layout_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<LoginResponse> call, final Throwable t) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    OpenDialogError(t.getMessage() + "");
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });

                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            InternetUnAvailableDialog(mContext.getString(R.string.no_internet_connection), new InstallCallback() {
                                @Override
                                public void onStatusDone(String Status) {
                                    layout_loading.setVisibility(View.GONE);
                                    // The retry calls this same overload, not the multipart one,
                                    // because the captured arguments are a User.
                                    createRegistration(user, Callback);
                                }
                            });

                        }
                    });

                }
            }
        });
    }

    /**
     * Multipart registration: map supplies the named text parts and file the single file part.
     * Both are captured and passed again unchanged if the offline retry is used.
     */
    @Override
    public void createRegistration(final HashMap<String, RequestBody> map, final MultipartBody.Part file,
                                   final CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        InternetConnectionUtils.isInternetAvailable(mContext.getApplicationContext(), new InternetAvailableCallback() {
            @Override
            public void onInternetAvailable(boolean isConnected) {
                if (isConnected) {
                    // The map and file go to the service's two-argument createRegistration; their
                    // encoding into the request is set by the service interface.
                    RetrofitWebService.getService(mContext).createRegistration(map, file).enqueue(new Callback<LoginResponse>() {
                        @Override
                        public void onResponse(Call<LoginResponse> call, final retrofit2.Response<LoginResponse> response) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    getResponse(response, Callback);
                                }
                            });
                            layout_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<LoginResponse> call, final Throwable t) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    OpenDialogError(t.getMessage() + "");
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });

                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            InternetUnAvailableDialog(mContext.getString(R.string.no_internet_connection), new InstallCallback() {
                                @Override
                                public void onStatusDone(String Status) {
                                    layout_loading.setVisibility(View.GONE);
                                    // Selects the multipart overload again through the captured
                                    // map and file.
                                    createRegistration(map, file, Callback);
                                }
                            });

                        }
                    });

                }
            }
        });
    }

    /**
     * Uploads image_File as a multipart part with the connectivity-check, getResponse and
     * offline-retry flow. The check receives mContext.getApplication().getApplicationContext(),
     * the application context reached through the Application object.
     */
    @Override
    public void UpdateAvatar(final MultipartBody.Part image_File, final CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        InternetConnectionUtils.isInternetAvailable(mContext.getApplication().getApplicationContext(),
                new InternetAvailableCallback() {
                    @Override
                    public void onInternetAvailable(boolean isConnected) {
                        // Logs the connectivity result at error level before branching on it.
                        Log.e("isAvailable", isConnected + "");
                        if (isConnected) {
                            RetrofitWebService.getService(mContext).UpdateAvatar(image_File).enqueue(new Callback<LoginResponse>() {
                                @Override
                                public void onResponse(Call<LoginResponse> call, final retrofit2.Response<LoginResponse> response) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A "success" reply reaches Callback as a
                                            // LoginResponse Response; other statuses show a
                                            // dialog.
                                            getResponse(response, Callback);
                                        }
                                    });
                                    layout_loading.setVisibility(View.GONE);
                                }

                                @Override
                                public void onFailure(Call<LoginResponse> call, final Throwable t) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            OpenDialogError(t.getMessage() + "");
                                            layout_loading.setVisibility(View.GONE);
                                        }
                                    });

                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    InternetUnAvailableDialog(mContext.getString(R.string.no_internet_connection), new InstallCallback() {
                                        @Override
                                        public void onStatusDone(String Status) {
                                            layout_loading.setVisibility(View.GONE);
                                            // The retry resends the same captured image_File part.
                                            UpdateAvatar(image_File, Callback);
                                        }
                                    });

                                }
                            });

                        }
                    }
                });
    }

    /**
     * Sends lang and passes every reply straight to Callback with no status check. A transport
     * failure calls Callback.onResponse(null) instead of showing a dialog, so the caller must
     * treat a null Response as failure and decide what to show.
     */
    @Override
    public void editLanguageProfile(final String lang, final CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        // Passes the Activity itself, not its application context, to the connectivity check, as
        // ResendVerify and GetShowTicket also do.
        InternetConnectionUtils.isInternetAvailable(mContext, new InternetAvailableCallback() {
            @Override
            public void onInternetAvailable(boolean isConnected) {
                if (isConnected) {
                    RetrofitWebService.getService(mContext).editLanguageProfile(lang).enqueue(new Callback<LoginResponse>() {
                        @Override
                        public void onResponse(Call<LoginResponse> call, final retrofit2.Response<LoginResponse> response) {
                            Log.e("response", response.toString());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A non-OK code or a "fail" status reaches Callback exactly
                                    // like success, so the caller checks response.code() and the
                                    // body status itself.
                                    Callback.onResponse(response);
                                }
                            });

                            layout_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<LoginResponse> call, final Throwable t) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The only failure handler in this class that reaches
                                    // Callback; a caller reading response.code() without a null
                                    // test throws NullPointerException on this path.
                                    Callback.onResponse(null);
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });

                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            InternetUnAvailableDialog(mContext.getString(R.string.no_internet_connection), new InstallCallback() {
                                @Override
                                public void onStatusDone(String Status) {
                                    layout_loading.setVisibility(View.GONE);
                                    // Reruns editLanguageProfile with the same lang, repeating the
                                    // connectivity check.
                                    editLanguageProfile(lang, Callback);
                                }
                            });

                        }
                    });

                }
            }
        });
    }

    /**
     * Profile edit from named multipart text parts only, with no file part; replies go through
     * getResponse, and the offline retry resends the same map.
     */
    @Override
    public void editProfile(final HashMap<String, RequestBody> map,
                            final CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        InternetConnectionUtils.isInternetAvailable(mContext.getApplicationContext(), new InternetAvailableCallback() {
            @Override
            public void onInternetAvailable(boolean isConnected) {
                if (isConnected) {
                    RetrofitWebService.getService(mContext).editProfile(map).enqueue(new Callback<LoginResponse>() {
                        @Override
                        public void onResponse(Call<LoginResponse> call, final retrofit2.Response<LoginResponse> response) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Callback is reached only with an OK code and a "success"
                                    // status.
                                    getResponse(response, Callback);
                                }
                            });

                            layout_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<LoginResponse> call, final Throwable t) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    OpenDialogError(t.getMessage() + "");
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });

                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            InternetUnAvailableDialog(mContext.getString(R.string.no_internet_connection), new InstallCallback() {
                                @Override
                                public void onStatusDone(String Status) {
                                    layout_loading.setVisibility(View.GONE);
                                    // The captured map is passed back into this overload on retry.
                                    editProfile(map, Callback);
                                }
                            });

                        }
                    });

                }
            }
        });
    }

    /**
     * Profile edit from a User object. Java picks among the three editProfile overloads by the
     * static type of the first argument, so a call passing a literal null needs a cast to compile.
     */
    @Override
    public void editProfile(final User user, final CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        InternetConnectionUtils.isInternetAvailable(mContext.getApplicationContext(), new InternetAvailableCallback() {
            @Override
            public void onInternetAvailable(boolean isConnected) {
                if (isConnected) {
                    RetrofitWebService.getService(mContext).editProfile(user).enqueue(new Callback<LoginResponse>() {
                        @Override
                        public void onResponse(Call<LoginResponse> call, final retrofit2.Response<LoginResponse> response) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Same getResponse routing as the map overload; only "success"
                                    // reaches Callback.
                                    getResponse(response, Callback);
                                }
                            });

                            layout_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<LoginResponse> call, final Throwable t) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    OpenDialogError(t.getMessage() + "");
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });

                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            InternetUnAvailableDialog(mContext.getString(R.string.no_internet_connection), new InstallCallback() {
                                @Override
                                public void onStatusDone(String Status) {
                                    layout_loading.setVisibility(View.GONE);
                                    // The retry resends the captured user through this User
                                    // overload.
                                    editProfile(user, Callback);
                                }
                            });

                        }
                    });

                }
            }
        });
    }

    /**
     * Profile edit carrying a single multipart part, with the same connectivity-check, getResponse
     * and offline-retry flow as the other two overloads.
     */
    @Override
    public void editProfile(@Part final MultipartBody.Part file, final CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        InternetConnectionUtils.isInternetAvailable(mContext.getApplicationContext(), new InternetAvailableCallback() {
            @Override
            public void onInternetAvailable(boolean isConnected) {
                if (isConnected) {
                    RetrofitWebService.getService(mContext).editProfile(file).enqueue(new Callback<LoginResponse>() {
                        @Override
                        public void onResponse(Call<LoginResponse> call, final retrofit2.Response<LoginResponse> response) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A LoginResponse with status "success" reaches Callback;
                                    // other outcomes end in a dialog.
                                    getResponse(response, Callback);
                                }
                            });

                            layout_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<LoginResponse> call, final Throwable t) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    OpenDialogError(t.getMessage() + "");
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });

                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            InternetUnAvailableDialog(mContext.getString(R.string.no_internet_connection), new InstallCallback() {
                                @Override
                                public void onStatusDone(String Status) {
                                    layout_loading.setVisibility(View.GONE);
                                    // Retry passes the same file part back into this overload.
                                    editProfile(file, Callback);
                                }
                            });

                        }
                    });

                }
            }
        });
    }

    /**
     * Requests a password reset for the mobile. There is no connectivity pre-check, so an offline
     * device reaches onFailure and gets the plain error dialog with no retry.
     */
    @Override
    public void ForgetPassword(final String mobile, final CallbackConncation Callback) {
        // Shown right away; there is no connectivity check, so the request is enqueued
        // immediately.
        layout_loading.setVisibility(View.VISIBLE);
        // Callback is reached only when getResponse sees an OK code and a "success" status; "fail"
        // and "error" show the server's message instead.
        RetrofitWebService.getService(mContext).ForgetPassword(mobile).enqueue(new Callback<RootResponse>() {
            @Override
            public void onResponse(Call<RootResponse> call, final retrofit2.Response<RootResponse> response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getResponse(response, Callback);
                    }
                });
                // Hidden outside the Runnable, right after the reply handling is posted.
                layout_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<RootResponse> call, final Throwable t) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OpenDialogError(t.getMessage() + "");
                        layout_loading.setVisibility(View.GONE);
                    }
                });

            }
        });
    }

    /**
     * Completes a password reset with the texted code. The connectivity check runs first, so an
     * offline device gets the retry dialog, which resends all four values unchanged.
     */
    @Override
    public void ResetPassword(final String mobile, final String password,
                              final String password_confirmation, final String code, final CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        InternetConnectionUtils.isInternetAvailable(mContext.getApplicationContext(), new InternetAvailableCallback() {
            @Override
            public void onInternetAvailable(boolean isConnected) {
                if (isConnected) {
                    // All four strings are sent as given: nothing here compares password with
                    // password_confirmation or checks code before the request goes out.
                    RetrofitWebService.getService(mContext).ResetPassword(mobile, password, password_confirmation, code).
                            enqueue(new Callback<RootResponse>() {
                                @Override
                                public void onResponse(Call<RootResponse> call, final retrofit2.Response<RootResponse> response) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Only a "success" status reaches Callback; a rejected
                                            // code or mismatch comes back as the server's message
                                            // in a dialog.
                                            getResponse(response, Callback);
                                        }
                                    });
                                    layout_loading.setVisibility(View.GONE);
                                }

                                @Override
                                public void onFailure(Call<RootResponse> call, final Throwable t) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Transport failures after the check passed show the
                                            // plain dialog with no retry.
                                            OpenDialogError(t.getMessage() + "");
                                            layout_loading.setVisibility(View.GONE);
                                        }
                                    });

                                }
                            });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            InternetUnAvailableDialog(mContext.getString(R.string.no_internet_connection), new InstallCallback() {
                                @Override
                                public void onStatusDone(String Status) {
                                    layout_loading.setVisibility(View.GONE);
                                    // The retry resends mobile, password, password_confirmation
                                    // and code exactly as first given.
                                    ResetPassword(mobile, password, password_confirmation, code, Callback);
                                }
                            });

                        }
                    });

                }
            }
        });
    }

    /**
     * Requests logout without showing the overlay and without posting to handler. Any reply,
     * whatever its code or status, goes straight to Callback; only a transport failure clears
     * local state and restarts the app here.
     */
    @Override
    public void logout(final CallbackConncation Callback) {
        RetrofitWebService.getService(mContext).logout().enqueue(new Callback<RootResponse>() {
            @Override
            public void onResponse(Call<RootResponse> call, final retrofit2.Response<RootResponse> response) {
                Log.e("resp_logout", "" + response.toString());
                // Called directly inside Retrofit's onResponse rather than through handler, so
                // Callback runs on whichever thread Retrofit delivers on.
                Callback.onResponse(response);
                // Hides the overlay even though logout never showed it, which also hides one shown
                // by another request still running.
                layout_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<RootResponse> call, final Throwable t) {
                Log.e("resp_logout", "" + t.toString());
                layout_loading.setVisibility(View.GONE);
                // Overwrites the stored "userJson" preference with "0" before restarting at
                // SplashActivity; this happens only on failure, so after any reply the stored
                // value is left to the caller.
                AppPreferences.saveString(mContext, "userJson", "0");
                Intent intent = new Intent(mContext, SplashActivity.class);
                // CLEAR_TASK together with NEW_TASK empties the back stack, so Back from the
                // splash screen cannot return to a screen of the signed-out user.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                // Finishes this Activity as well, so it is closed whether or not the task flags
                // have already removed it.
                mContext.finish();
            }
        });
    }

    /**
     * Changes the password from old_password, password and password_confirmation, all sent
     * unchecked. The reply goes through getResponse, so a "fail" status shows the server's message
     * and skips Callback.
     */
    @Override
    public void UpdateUserPassword(final String old_password, final String password,
                                   final String password_confirmation, final CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        InternetConnectionUtils.isInternetAvailable(mContext.getApplicationContext(), new InternetAvailableCallback() {
            @Override
            public void onInternetAvailable(boolean isConnected) {
                if (isConnected) {
                    RetrofitWebService.getService(mContext).UpdateUserPassword(old_password, password, password_confirmation)
                            .enqueue(new Callback<RootResponse>() {
                                @Override
                                public void onResponse(Call<RootResponse> call, final retrofit2.Response<RootResponse> response) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Callback receives the RootResponse Response only on
                                            // "success".
                                            getResponse(response, Callback);
                                        }
                                    });
                                    layout_loading.setVisibility(View.GONE);
                                }

                                @Override
                                public void onFailure(Call<RootResponse> call, final Throwable t) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            OpenDialogError(t.getMessage() + "");
                                            layout_loading.setVisibility(View.GONE);
                                        }
                                    });

                                }
                            });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            InternetUnAvailableDialog(mContext.getString(R.string.no_internet_connection), new InstallCallback() {
                                @Override
                                public void onStatusDone(String Status) {
                                    layout_loading.setVisibility(View.GONE);
                                    // The retry resends all three password strings unchanged.
                                    UpdateUserPassword(old_password, password, password_confirmation, Callback);
                                }
                            });

                        }
                    });

                }
            }
        });
    }

    /**
     * Requests one page of notifications; page and per_page are forwarded unchanged and the
     * offline retry asks for the same page again. Example: page 2 with per_page 10 sends exactly
     * those two numbers, and which items they cover is decided by the server.
     */
    @Override
    public void GetNotifications(final int page, final int per_page, final CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        InternetConnectionUtils.isInternetAvailable(mContext.getApplicationContext(), new InternetAvailableCallback() {
            @Override
            public void onInternetAvailable(boolean isConnected) {
                if (isConnected) {
                    RetrofitWebService.getService(mContext).GetNotifications(page, per_page)
                            .enqueue(new Callback<NotificationsResponse>() {
                                @Override
                                public void onResponse(Call<NotificationsResponse> call, final retrofit2.Response<NotificationsResponse> response) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // NotificationsResponse is read by getResponse as a
                                            // RootResponse for its status before Callback sees it.
                                            getResponse(response, Callback);
                                        }
                                    });
                                    layout_loading.setVisibility(View.GONE);
                                }

                                @Override
                                public void onFailure(Call<NotificationsResponse> call, final Throwable t) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            OpenDialogError(t.getMessage() + "");
                                            layout_loading.setVisibility(View.GONE);
                                        }
                                    });

                                }
                            });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            InternetUnAvailableDialog(mContext.getString(R.string.no_internet_connection), new InstallCallback() {
                                @Override
                                public void onStatusDone(String Status) {
                                    layout_loading.setVisibility(View.GONE);
                                    // Retries with the same page and per_page, so the page number
                                    // does not advance on retry.
                                    GetNotifications(page, per_page, Callback);
                                }
                            });

                        }
                    });

                }
            }
        });
    }

    /**
     * Sends the read-all request with no arguments, through the connectivity check and
     * getResponse; the offline retry repeats the same request.
     */
    @Override
    public void ReadAllNotifications(final CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        InternetConnectionUtils.isInternetAvailable(mContext.getApplicationContext(), new InternetAvailableCallback() {
            @Override
            public void onInternetAvailable(boolean isConnected) {
                if (isConnected) {
                    RetrofitWebService.getService(mContext).ReadAllNotifications()
                            .enqueue(new Callback<RootResponse>() {
                                @Override
                                public void onResponse(Call<RootResponse> call, final retrofit2.Response<RootResponse> response) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A "success" status passes the RootResponse Response
                                            // to Callback; otherwise a dialog shows the server's
                                            // message.
                                            getResponse(response, Callback);
                                        }
                                    });
                                    layout_loading.setVisibility(View.GONE);
                                }

                                @Override
                                public void onFailure(Call<RootResponse> call, final Throwable t) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            OpenDialogError(t.getMessage() + "");
                                            layout_loading.setVisibility(View.GONE);
                                        }
                                    });

                                }
                            });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            InternetUnAvailableDialog(mContext.getString(R.string.no_internet_connection), new InstallCallback() {
                                @Override
                                public void onStatusDone(String Status) {
                                    layout_loading.setVisibility(View.GONE);
                                    ReadAllNotifications(Callback);
                                }
                            });

                        }
                    });

                }
            }
        });
    }

    /**
     * Submits code for the given type; the reply is a LoginResponse checked by getResponse. type
     * is an int forwarded as is, and nothing here limits its range.
     */
    @Override
    public void Verify(final int type, final String code, final CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        InternetConnectionUtils.isInternetAvailable(mContext.getApplicationContext(), new InternetAvailableCallback() {
            @Override
            public void onInternetAvailable(boolean isConnected) {
                if (isConnected) {
                    RetrofitWebService.getService(mContext).Verify(type, code)
                            .enqueue(new Callback<LoginResponse>() {
                                @Override
                                public void onResponse(Call<LoginResponse> call, final retrofit2.Response<LoginResponse> response) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A rejected code comes back as a "fail" or "error"
                                            // status, which shows the server's message and leaves
                                            // Callback uncalled.
                                            getResponse(response, Callback);
                                        }
                                    });
                                    layout_loading.setVisibility(View.GONE);
                                }

                                @Override
                                public void onFailure(Call<LoginResponse> call, final Throwable t) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            OpenDialogError(t.getMessage() + "");
                                            layout_loading.setVisibility(View.GONE);
                                        }
                                    });

                                }
                            });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            InternetUnAvailableDialog(mContext.getString(R.string.no_internet_connection), new InstallCallback() {
                                @Override
                                public void onStatusDone(String Status) {
                                    layout_loading.setVisibility(View.GONE);
                                    // The retry resends the same type and code.
                                    Verify(type, code, Callback);
                                }
                            });

                        }
                    });

                }
            }
        });
    }

    /**
     * Requests a new code for the given type, logs the raw Response at error level, then follows
     * the getResponse path.
     */
    @Override
    public void ResendVerify(final int type, final CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        InternetConnectionUtils.isInternetAvailable(mContext, new InternetAvailableCallback() {
            @Override
            public void onInternetAvailable(boolean isConnected) {
                if (isConnected) {
                    RetrofitWebService.getService(mContext).ResendVerify(type).enqueue(new Callback<RootResponse>() {
                        @Override
                        public void onResponse(Call<RootResponse> call, final retrofit2.Response<RootResponse> response) {
                            Log.e("response", response.toString());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Callback fires only on an OK code with "success", so a
                                    // caller waiting to show a confirmation hears nothing on
                                    // "fail".
                                    getResponse(response, Callback);
                                }
                            });

                            layout_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<RootResponse> call, final Throwable t) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    OpenDialogError(t.getMessage() + "");
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });

                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            InternetUnAvailableDialog(mContext.getString(R.string.no_internet_connection), new InstallCallback() {
                                @Override
                                public void onStatusDone(String Status) {
                                    layout_loading.setVisibility(View.GONE);
                                    // Retrying resends only type; there is no other captured
                                    // state.
                                    ResendVerify(type, Callback);
                                }
                            });

                        }
                    });

                }
            }
        });
    }

    /**
     * Creates an order from the named multipart text parts in map, with the connectivity check,
     * getResponse and offline retry. Each retry tap sends the same map once more.
     */
    @Override
    public void CreateOrder(final HashMap<String, RequestBody> map, final CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        InternetConnectionUtils.isInternetAvailable(mContext.getApplicationContext(), new InternetAvailableCallback() {
            @Override
            public void onInternetAvailable(boolean isConnected) {
                if (isConnected) {
                    RetrofitWebService.getService(mContext).CreateOrder(map).enqueue(new Callback<RootResponse>() {
                        @Override
                        public void onResponse(Call<RootResponse> call, final retrofit2.Response<RootResponse> response) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Only "success" reaches Callback; other statuses show the
                                    // server's message text.
                                    getResponse(response, Callback);
                                }
                            });

                            layout_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<RootResponse> call, final Throwable t) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    OpenDialogError(t.getMessage() + "");
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });

                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            InternetUnAvailableDialog(mContext.getString(R.string.no_internet_connection), new InstallCallback() {
                                @Override
                                public void onStatusDone(String Status) {
                                    layout_loading.setVisibility(View.GONE);
                                    // Reruns CreateOrder with the same map and Callback, repeating
                                    // the connectivity check first.
                                    CreateOrder(map, Callback);
                                }
                            });

                        }
                    });

                }
            }
        });

    }

    /**
     * Fetches a page of the FAQ list. page and per_page are sent, and passed along to the retry
     * call below.
     */
    @Override
    public void GetMyFaqs(final int page, final int per_page, final CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        InternetConnectionUtils.isInternetAvailable(mContext.getApplicationContext(), new InternetAvailableCallback() {
            @Override
            public void onInternetAvailable(boolean isConnected) {
                if (isConnected) {
                    // The two paging values go straight into the service call; nothing here
                    // validates them, so 0 or negative numbers are sent as given.
                    RetrofitWebService.getService(mContext).GetMyFaqs(page, per_page)
                            .enqueue(new Callback<FaqsResponse>() {
                                @Override
                                public void onResponse(Call<FaqsResponse> call, final retrofit2.Response<FaqsResponse> response) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // FaqsResponse is treated as a RootResponse when
                                            // getResponse reads the status.
                                            getResponse(response, Callback);
                                        }
                                    });
                                    layout_loading.setVisibility(View.GONE);
                                }

                                @Override
                                public void onFailure(Call<FaqsResponse> call, final Throwable t) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            OpenDialogError(t.getMessage() + "");
                                            layout_loading.setVisibility(View.GONE);
                                        }
                                    });

                                }
                            });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            InternetUnAvailableDialog(mContext.getString(R.string.no_internet_connection), new InstallCallback() {
                                @Override
                                public void onStatusDone(String Status) {
                                    layout_loading.setVisibility(View.GONE);
                                    GetMyFaqs(page, per_page, Callback);
                                }
                            });

                        }
                    });

                }
            }
        });
    }

    /**
     * Sends title and message, logs the raw reply at error level, then routes it through
     * getResponse; the offline retry resends both strings unchanged.
     */
    @Override
    public void AddTickets(final String title, final String message, final CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        InternetConnectionUtils.isInternetAvailable(mContext.getApplicationContext(), new InternetAvailableCallback() {
            @Override
            public void onInternetAvailable(boolean isConnected) {
                if (isConnected) {
                    RetrofitWebService.getService(mContext).AddTickets(title, message).enqueue(new Callback<RootResponse>() {
                        @Override
                        public void onResponse(Call<RootResponse> call, final retrofit2.Response<RootResponse> response) {
                            Log.e("response", response.toString());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A "success" status passes the RootResponse Response on;
                                    // "fail" and "error" end in a dialog with the server's
                                    // messages.
                                    getResponse(response, Callback);
                                }
                            });

                            layout_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<RootResponse> call, final Throwable t) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    OpenDialogError(t.getMessage() + "");
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });

                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            InternetUnAvailableDialog(mContext.getString(R.string.no_internet_connection), new InstallCallback() {
                                @Override
                                public void onStatusDone(String Status) {
                                    layout_loading.setVisibility(View.GONE);
                                    // Reruns AddTickets with the same title and message.
                                    AddTickets(title, message, Callback);
                                }
                            });

                        }
                    });

                }
            }
        });
    }

    /**
     * Requests one page of tickets with the connectivity check, getResponse and an offline retry
     * that asks for the same page.
     */
    @Override
    public void GetListTickets(final int page, final int per_page, final CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        InternetConnectionUtils.isInternetAvailable(mContext.getApplicationContext(), new InternetAvailableCallback() {
            @Override
            public void onInternetAvailable(boolean isConnected) {
                if (isConnected) {
                    RetrofitWebService.getService(mContext).GetListTickets(page, per_page)
                            .enqueue(new Callback<TicketsResponse>() {
                                @Override
                                public void onResponse(Call<TicketsResponse> call, final retrofit2.Response<TicketsResponse> response) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // TicketsResponse reaches Callback only with an OK
                                            // code and a "success" status.
                                            getResponse(response, Callback);
                                        }
                                    });
                                    layout_loading.setVisibility(View.GONE);
                                }

                                @Override
                                public void onFailure(Call<TicketsResponse> call, final Throwable t) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            OpenDialogError(t.getMessage() + "");
                                            layout_loading.setVisibility(View.GONE);
                                        }
                                    });

                                }
                            });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            InternetUnAvailableDialog(mContext.getString(R.string.no_internet_connection), new InstallCallback() {
                                @Override
                                public void onStatusDone(String Status) {
                                    layout_loading.setVisibility(View.GONE);
                                    GetListTickets(page, per_page, Callback);
                                }
                            });

                        }
                    });

                }
            }
        });
    }

    /**
     * Requests one ticket by ticket_id and, like GetProfile, hands any reply directly to Callback,
     * so the caller checks the code, body and status; transport failures show the plain dialog and
     * never reach Callback.
     */
    @Override
    public void GetShowTicket(final int ticket_id, final CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        InternetConnectionUtils.isInternetAvailable(mContext, new InternetAvailableCallback() {
            @Override
            public void onInternetAvailable(boolean isConnected) {
                if (isConnected) {
                    RetrofitWebService.getService(mContext).GetShowTicket(ticket_id).enqueue(new Callback<TicketResponse>() {
                        @Override
                        public void onResponse(Call<TicketResponse> call, final retrofit2.Response<TicketResponse> response) {
                            Log.e("response", response.toString());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // No getResponse here: a 404 or a "fail" body arrives at
                                    // Callback unchanged.
                                    Callback.onResponse(response);
                                }
                            });

                            layout_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<TicketResponse> call, final Throwable t) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    OpenDialogError(t.getMessage() + "");
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });

                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            InternetUnAvailableDialog(mContext.getString(R.string.no_internet_connection), new InstallCallback() {
                                @Override
                                public void onStatusDone(String Status) {
                                    layout_loading.setVisibility(View.GONE);
                                    // Retries with the same ticket_id.
                                    GetShowTicket(ticket_id, Callback);
                                }
                            });

                        }
                    });

                }
            }
        });
    }

    /**
     * Adds a reply to a ticket. The int parameter ticket_id is passed to the service as the
     * first argument. There is no connectivity pre-check, so offline sends end in the plain
     * failure dialog.
     */
    @Override
    public void AddResponseTickets(final int ticket_id, final String message, final CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        // The reply goes through getResponse, so only "success" reaches Callback.
        RetrofitWebService.getService(mContext).AddResponseTickets(ticket_id, message).enqueue(new Callback<RootResponse>() {
            @Override
            public void onResponse(Call<RootResponse> call, final retrofit2.Response<RootResponse> response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getResponse(response, Callback);
                    }
                });

                // Hidden right after posting, outside the Runnable that examines the reply.
                layout_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<RootResponse> call, final Throwable t) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OpenDialogError(t.getMessage() + "");
                        layout_loading.setVisibility(View.GONE);
                    }
                });

            }
        });
    }

    /**
     * Sends the refund request with no arguments and no connectivity check; an offline device
     * reaches onFailure and sees the exception message in a plain dialog, with no retry offered.
     */
    @Override
    public void RequestRefund(final CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        RetrofitWebService.getService(mContext).RequestRefund().enqueue(new Callback<RootResponse>() {
            @Override
            public void onResponse(Call<RootResponse> call, final retrofit2.Response<RootResponse> response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Callback receives the RootResponse Response only when the status is
                        // "success".
                        getResponse(response, Callback);
                    }
                });

                layout_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<RootResponse> call, final Throwable t) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OpenDialogError(t.getMessage() + "");
                        layout_loading.setVisibility(View.GONE);
                    }
                });

            }
        });
    }

    /**
     * Requests a page of products for user_id and type without a connectivity check; the service
     * method it calls is GetProductsList, capitalised differently from this one.
     */
    @Override
    public void getProductsList(final int user_id, final int type, final int page, final int per_page, final CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        RetrofitWebService.getService(mContext).GetProductsList(user_id, type, page, per_page)
                .enqueue(new Callback<ProductsResponse>() {
                    @Override
                    public void onResponse(Call<ProductsResponse> call, final retrofit2.Response<ProductsResponse> response) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // ProductsResponse is checked by getResponse; other statuses show
                                // a dialog and Callback is not called.
                                getResponse(response, Callback);
                            }
                        });

                        layout_loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<ProductsResponse> call, final Throwable t) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Failures show t's message with "" appended, so a missing message
                                // prints as "null".
                                OpenDialogError(t.getMessage() + "");
                                layout_loading.setVisibility(View.GONE);
                            }
                        });

                    }
                });
    }

    /**
     * Searches partners by category_id, q, city_id and rate, one page at a time. This overload and
     * the lat/lng overload without sub_category_id never show the overlay, yet both hide it on
     * completion, so they hide an overlay shown by any other request still running.
     */
    @Override
    public void GetPartnerList(final int category_id, final String q, final String city_id,
                               final String rate, final int page, final int per_page, final CallbackConncation Callback) {
        RetrofitWebService.getService(mContext).GetPartnerList(category_id, q, city_id, rate, page, per_page)
                .enqueue(new Callback<PartnersResponse>() {
                    @Override
                    public void onResponse(Call<PartnersResponse> call, final retrofit2.Response<PartnersResponse> response) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // PartnersResponse reaches Callback only with an OK code and a
                                // "success" status.
                                getResponse(response, Callback);
                            }
                        });

                        layout_loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<PartnersResponse> call, final Throwable t) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                OpenDialogError(t.getMessage() + "");
                                layout_loading.setVisibility(View.GONE);
                            }
                        });

                    }
                });
    }

    /**
     * Same search with sub_category_id added; unlike the overload without it, this one shows the
     * overlay before sending.
     */
    @Override
    public void GetPartnerList(final int category_id, final String q, final String city_id, final String rate,
                               final int sub_category_id, final int page, final int per_page,
                               final CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        RetrofitWebService.getService(mContext).GetPartnerList(category_id, q, city_id, rate, sub_category_id, page, per_page)
                .enqueue(new Callback<PartnersResponse>() {
                    @Override
                    public void onResponse(Call<PartnersResponse> call, final retrofit2.Response<PartnersResponse> response) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The reply passes through getResponse before any list reaches
                                // Callback.
                                getResponse(response, Callback);
                            }
                        });

                        layout_loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<PartnersResponse> call, final Throwable t) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                OpenDialogError(t.getMessage() + "");
                                layout_loading.setVisibility(View.GONE);
                            }
                        });

                    }
                });
    }

    /**
     * Location-aware search without sub_category_id; lat and lng are boxed Double, so null is
     * accepted here and forwarded to the service unchanged. Like the first overload, it hides an
     * overlay it never showed.
     */
    @Override
    public void GetPartnerList(final int category_id, final String q, final String city_id,
                               final String rate, final int page, final int per_page,
                               final Double lat, final Double lng,
                               final CallbackConncation Callback) {
        RetrofitWebService.getService(mContext).GetPartnerList(category_id, q, city_id, rate, page, per_page, lat, lng)
                .enqueue(new Callback<PartnersResponse>() {
                    @Override
                    public void onResponse(Call<PartnersResponse> call, final retrofit2.Response<PartnersResponse> response) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // getResponse decides between Callback and a dialog as in the
                                // other overloads.
                                getResponse(response, Callback);
                            }
                        });

                        layout_loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<PartnersResponse> call, final Throwable t) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                OpenDialogError(t.getMessage() + "");
                                layout_loading.setVisibility(View.GONE);
                            }
                        });

                    }
                });
    }

    /**
     * The fullest search overload, with sub_category_id and location; it shows the overlay before
     * sending and forwards all nine values in the order given.
     */
    @Override
    public void GetPartnerList(final int category_id, final String q, final String city_id, final String rate,
                               final int sub_category_id, final int page, final int per_page,
                               final Double lat, final Double lng,
                               final CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        RetrofitWebService.getService(mContext).GetPartnerList(category_id, q, city_id, rate, sub_category_id, page, per_page, lat, lng)
                .enqueue(new Callback<PartnersResponse>() {
                    @Override
                    public void onResponse(Call<PartnersResponse> call, final retrofit2.Response<PartnersResponse> response) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only "success" reaches Callback; a "fail" shows the server's
                                // message.
                                getResponse(response, Callback);
                            }
                        });

                        layout_loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<PartnersResponse> call, final Throwable t) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                OpenDialogError(t.getMessage() + "");
                                layout_loading.setVisibility(View.GONE);
                            }
                        });

                    }
                });
    }


    /**
     * Requests one page of portfolios for user_id with no connectivity check; the reply goes
     * through getResponse.
     */
    @Override
    public void GetPortfoliosList(final int user_id, final int page,
                                  final int per_page, final CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        RetrofitWebService.getService(mContext).GetPortfoliosList(user_id, page, per_page)
                .enqueue(new Callback<PortfoliosResponse>() {
                    @Override
                    public void onResponse(Call<PortfoliosResponse> call, final retrofit2.Response<PortfoliosResponse> response) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // PortfoliosResponse must be a RootResponse for getResponse's cast
                                // to succeed.
                                getResponse(response, Callback);
                            }
                        });

                        layout_loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<PortfoliosResponse> call, final Throwable t) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                OpenDialogError(t.getMessage() + "");
                                layout_loading.setVisibility(View.GONE);
                            }
                        });

                    }
                });
    }


    /**
     * Places an order for id with delivered_date, delivered_time, quantity, note and home_service,
     * all forwarded unchanged and without a connectivity check; getResponse decides the outcome.
     */
    @Override
    public void CreateNewOrder(final int id, final String delivered_date, final String delivered_time,
                               final int quantity, final String note, final String home_service,
                               final CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        RetrofitWebService.getService(mContext).CreateNewOrder(id, delivered_date, delivered_time, quantity,
                note, home_service)
                .enqueue(new Callback<RootResponse>() {
                    @Override
                    public void onResponse(Call<RootResponse> call, final retrofit2.Response<RootResponse> response) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Callback is reached only on "success"; a rejected order shows
                                // the server's messages.
                                getResponse(response, Callback);
                            }
                        });

                        layout_loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<RootResponse> call, final Throwable t) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                OpenDialogError(t.getMessage() + "");
                                layout_loading.setVisibility(View.GONE);
                            }
                        });

                    }
                });
    }

    /**
     * Same order request as the six-value overload plus discount_code, which is sent only when
     * present.
     */
    @Override
    public void CreateNewOrder(final int id, final String delivered_date, final String delivered_time,
                               final int quantity, final String note, final String home_service,
                               final String discount_code, final CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        RetrofitWebService.getService(mContext).CreateNewOrder(id, delivered_date, delivered_time, quantity,
                note, home_service);

        // Holds whichever of the two service calls is chosen below; only that call is enqueued.
        Call<RootResponse> call;
        // A non-null, non-empty discount_code selects the seven-argument call. Example: null or ""
        // uses the six-argument call, so an empty code field behaves like the overload without a
        // code, while " X", which starts with a space, is not empty and is sent as is.
        if (discount_code != null && !TextUtils.isEmpty(discount_code))
            call = RetrofitWebService
                    .getService(mContext)
                    .CreateNewOrder(id, delivered_date, delivered_time, quantity, note, home_service, discount_code);
        else
            call = RetrofitWebService.getService(mContext).CreateNewOrder(id, delivered_date, delivered_time, quantity, note, home_service);
        // One callback serves both call shapes, since both return Call<RootResponse>.
        call.enqueue(new Callback<RootResponse>() {
            @Override
            public void onResponse(Call<RootResponse> call, final retrofit2.Response<RootResponse> response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getResponse(response, Callback);
                    }
                });
                layout_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<RootResponse> call, final Throwable t) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OpenDialogError(t.getMessage() + "");
                        layout_loading.setVisibility(View.GONE);
                    }
                });

            }
        });
    }

    /**
     * Requests one page of orders and hands any reply straight to Callback without getResponse, so
     * the caller checks the code, body and status itself.
     */
    @Override
    public void GetOrdersList(final int page, final int per_page, final CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        RetrofitWebService
                .getService(mContext)
                .GetOrdersList(page, per_page)
                .enqueue(new Callback<OrdersResponse>() {
                    @Override
                    public void onResponse(Call<OrdersResponse> call, final retrofit2.Response<OrdersResponse> response) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A non-OK code or a "fail" body arrives here exactly like a
                                // successful one.
                                Callback.onResponse(response);
                            }
                        });

                        layout_loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<OrdersResponse> call, final Throwable t) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                OpenDialogError(t.getMessage() + "");
                                layout_loading.setVisibility(View.GONE);
                            }
                        });

                    }
                });
    }

    /**
     * Same as the two-value overload with is_completed forwarded as the first request value;
     * replies also go straight to Callback.
     */
    @Override
    public void GetOrdersList(final boolean is_completed, final int page, final int per_page, final CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        RetrofitWebService
                .getService(mContext)
                .GetOrdersList(is_completed, page, per_page)
                .enqueue(new Callback<OrdersResponse>() {
                    @Override
                    public void onResponse(Call<OrdersResponse> call, final retrofit2.Response<OrdersResponse> response) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // No status check on this path either.
                                Callback.onResponse(response);
                            }
                        });

                        layout_loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<OrdersResponse> call, final Throwable t) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                OpenDialogError(t.getMessage() + "");
                                layout_loading.setVisibility(View.GONE);
                            }
                        });

                    }
                });
    }

    /**
     * Requests one order by order_id without a connectivity check; the reply goes through
     * getResponse.
     */
    @Override
    public void GetOrderById(final int order_id, final CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        RetrofitWebService
                .getService(mContext)
                .GetOrderById(order_id)
                .enqueue(new Callback<OrderResponse>() {
                    @Override
                    public void onResponse(Call<OrderResponse> call, final retrofit2.Response<OrderResponse> response) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // OrderResponse reaches Callback only with an OK code and a
                                // "success" status.
                                getResponse(response, Callback);
                            }
                        });

                        layout_loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<OrderResponse> call, final Throwable t) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                OpenDialogError(t.getMessage() + "");
                                layout_loading.setVisibility(View.GONE);
                            }
                        });

                    }
                });
    }

    /**
     * Sends a rating for order_id, where rate is a boxed Double and may be null, with the review
     * text; the reply is an OrderResponse checked by getResponse.
     */
    @Override
    public void CreateNewRateOrder(final int order_id, final Double rate, final String review, final CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        RetrofitWebService.getService(mContext).CreateNewRateOrder(order_id, rate, review).enqueue(new Callback<OrderResponse>() {
            @Override
            public void onResponse(Call<OrderResponse> call, final retrofit2.Response<OrderResponse> response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A rejected rating shows the server's message and Callback is not called.
                        getResponse(response, Callback);
                    }
                });

                layout_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<OrderResponse> call, final Throwable t) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OpenDialogError(t.getMessage() + "");
                        layout_loading.setVisibility(View.GONE);
                    }
                });

            }
        });
    }

    /**
     * Changes an order's status; status, cancel_reason and reject_reason are forwarded as given,
     * and nothing here checks that a reason fits the status or that the unused one is null.
     */
    @Override
    public void UpdateOrderStatusById(final int order_id, final int status, final String cancel_reason,
                                      final String reject_reason, final CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        RetrofitWebService
                .getService(mContext)
                .UpdateOrderStatusById(order_id, status, cancel_reason, reject_reason)
                .enqueue(new Callback<OrderResponse>() {
                    @Override
                    public void onResponse(Call<OrderResponse> call, final retrofit2.Response<OrderResponse> response) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only "success" passes the OrderResponse Response to Callback.
                                getResponse(response, Callback);
                            }
                        });

                        layout_loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<OrderResponse> call, final Throwable t) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                OpenDialogError(t.getMessage() + "");
                                layout_loading.setVisibility(View.GONE);
                            }
                        });

                    }
                });
    }

    /**
     * Creates a transaction from value and PaymentType, both strings forwarded unchanged, so any
     * formatting of the amount is done by the caller.
     */
    @Override
    public void CreateTransaction(final String value, final String PaymentType, final CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        RetrofitWebService
                .getService(mContext)
                .CreateTransaction(value, PaymentType)
                .enqueue(new Callback<TransactionResponse>() {
                    @Override
                    public void onResponse(Call<TransactionResponse> call, final retrofit2.Response<TransactionResponse> response) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // TransactionResponse reaches Callback only on "success".
                                getResponse(response, Callback);
                            }
                        });

                        layout_loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<TransactionResponse> call, final Throwable t) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                OpenDialogError(t.getMessage() + "");
                                layout_loading.setVisibility(View.GONE);
                            }
                        });

                    }
                });
    }

    /**
     * Checks a payment by transaction_id with no connectivity check; the reply is a
     * TransactionResponse read by getResponse.
     */
    @Override
    public void CheckPayment(final int transaction_id, final CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        RetrofitWebService
                .getService(mContext)
                .CheckPayment(transaction_id)
                .enqueue(new Callback<TransactionResponse>() {
                    @Override
                    public void onResponse(Call<TransactionResponse> call, final retrofit2.Response<TransactionResponse> response) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A non-success status shows the server's message and Callback is
                                // not called.
                                getResponse(response, Callback);
                            }
                        });

                        layout_loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<TransactionResponse> call, final Throwable t) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                OpenDialogError(t.getMessage() + "");
                                layout_loading.setVisibility(View.GONE);
                            }
                        });

                    }
                });
    }

    /**
     * Sends a withdrawal request made of seven strings, amount through address3, in the order
     * given; nothing here validates or trims them.
     */
    @Override
    public void CreateRequestWithdraw(final String amount, final String name, final String swift_code, final String IBAN,
                                      final String address1, final String address2, final String address3,
                                      final CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        RetrofitWebService
                .getService(mContext)
                .CreateRequestWithdraw(amount, name, swift_code, IBAN, address1, address2, address3)
                .enqueue(new Callback<TransactionResponse>() {
                    @Override
                    public void onResponse(Call<TransactionResponse> call, final retrofit2.Response<TransactionResponse> response) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Callback is reached only when getResponse sees "success".
                                getResponse(response, Callback);
                            }
                        });

                        layout_loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<TransactionResponse> call, final Throwable t) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                OpenDialogError(t.getMessage() + "");
                                layout_loading.setVisibility(View.GONE);
                            }
                        });

                    }
                });
    }

    /**
     * Requests one page of transactions without a connectivity check; the reply goes through
     * getResponse.
     */
    @Override
    public void GetTransactions(final int page, final int per_page, final CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        RetrofitWebService
                .getService(mContext)
                .GetTransactions(page, per_page)
                .enqueue(new Callback<TransactionsResponse>() {
                    @Override
                    public void onResponse(Call<TransactionsResponse> call, final retrofit2.Response<TransactionsResponse> response) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // TransactionsResponse is cast to RootResponse inside getResponse
                                // to read its status.
                                getResponse(response, Callback);
                            }
                        });

                        layout_loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<TransactionsResponse> call, final Throwable t) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                OpenDialogError(t.getMessage() + "");
                                layout_loading.setVisibility(View.GONE);
                            }
                        });

                    }
                });
    }

    /**
     * Requests the balance with no arguments and no connectivity check; the reply goes through
     * getResponse.
     */
    @Override
    public void GetMyBalance(final CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);

        RetrofitWebService
                .getService(mContext)
                .GetMyBalance()
                .enqueue(new Callback<MyBalanceResponse>() {
                    @Override
                    public void onResponse(Call<MyBalanceResponse> call, final retrofit2.Response<MyBalanceResponse> response) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // MyBalanceResponse reaches Callback only on "success".
                                getResponse(response, Callback);
                            }
                        });

                        layout_loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<MyBalanceResponse> call, final Throwable t) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                OpenDialogError(t.getMessage() + "");
                                layout_loading.setVisibility(View.GONE);
                            }
                        });

                    }
                });

    }

    /**
     * Opens a chat room with user_id; the reply is a RoomChatResponse routed through getResponse.
     */
    @Override
    public void CreateOpenChat(final int user_id, final CallbackConncation Callback) {

        layout_loading.setVisibility(View.VISIBLE);

        RetrofitWebService
                .getService(mContext)
                .CreateOpenChat(user_id)
                .enqueue(new Callback<RoomChatResponse>() {
                    @Override
                    public void onResponse(Call<RoomChatResponse> call, final Response<RoomChatResponse> response) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only a "success" status hands the room Response to Callback.
                                getResponse(response, Callback);
                            }
                        });

                        layout_loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<RoomChatResponse> call, final Throwable t) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                OpenDialogError(t.getMessage() + "");
                                layout_loading.setVisibility(View.GONE);
                            }
                        });

                    }
                });

    }

    /**
     * Sends a text message to chat_room_id using a second overlay: it hides layout_loading first,
     * then shows the RelativeLayout found by R.id.layout_loading_, which the Activity's layout
     * must contain or the setVisibility call throws NullPointerException.
     */
    @Override
    public void SendNewMessage(final int chat_room_id, final int type,
                               final String message, final CallbackConncation Callback) {

        layout_loading.setVisibility(View.GONE);
        // Looked up on every send instead of in the constructor, so only activities that send
        // messages need this view; it must be a RelativeLayout, or the assignment throws
        // ClassCastException.
        final RelativeLayout layout_loading_ = mContext.findViewById(R.id.layout_loading_);
        layout_loading_.setVisibility(View.VISIBLE);

        RetrofitWebService
                .getService(mContext)
                .SendNewMessage(chat_room_id, type, message)
                .enqueue(new Callback<ChatRoomMessageResponse>() {
                    @Override
                    public void onResponse(Call<ChatRoomMessageResponse> call, final Response<ChatRoomMessageResponse> response) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The sent message comes back as a ChatRoomMessageResponse and
                                // reaches Callback only on "success".
                                getResponse(response, Callback);
                            }
                        });

                        // Both overlays are set to GONE so neither is left showing after the send
                        // completes.
                        layout_loading.setVisibility(View.GONE);
                        layout_loading_.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<ChatRoomMessageResponse> call, final Throwable t) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                OpenDialogError(t.getMessage() + "");
                                layout_loading.setVisibility(View.GONE);
                                layout_loading_.setVisibility(View.GONE);
                            }
                        });

                    }
                });
    }

    /**
     * Sends a message whose content is a multipart part, with the same two-overlay handling and
     * getResponse routing as the text overload.
     */
    @Override
    public void SendNewMessage(final int chat_room_id, final int type, final MultipartBody.Part message,
                               final CallbackConncation Callback) {

        layout_loading.setVisibility(View.GONE);
        // The same R.id.layout_loading_ lookup, with the same requirement that the view exist and
        // be a RelativeLayout.
        final RelativeLayout layout_loading_ = mContext.findViewById(R.id.layout_loading_);
        layout_loading_.setVisibility(View.VISIBLE);

        RetrofitWebService
                .getService(mContext)
                .SendNewMessage(chat_room_id, type, message)
                .enqueue(new Callback<ChatRoomMessageResponse>() {
                    @Override
                    public void onResponse(Call<ChatRoomMessageResponse> call, final Response<ChatRoomMessageResponse> response) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only "success" passes the message Response to Callback.
                                getResponse(response, Callback);
                            }
                        });

                        layout_loading.setVisibility(View.GONE);
                        layout_loading_.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<ChatRoomMessageResponse> call, final Throwable t) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                OpenDialogError(t.getMessage() + "");
                                layout_loading.setVisibility(View.GONE);
                                // Both overlays are hidden inside the Runnable on failure, after
                                // the dialog is opened.
                                layout_loading_.setVisibility(View.GONE);
                            }
                        });

                    }
                });
    }

    /**
     * Requests one page of messages for chat_room_id with no connectivity check; the reply goes
     * through getResponse.
     */
    @Override
    public void GetListMessagesByRoomId(final int chat_room_id, final int page,
                                        final int per_page, final CallbackConncation Callback) {

        layout_loading.setVisibility(View.VISIBLE);

        RetrofitWebService
                .getService(mContext)
                .GetListMessagesByRoomId(chat_room_id, page, per_page)
                .enqueue(new Callback<ChatRoomMessagesResponse>() {
                    @Override
                    public void onResponse(Call<ChatRoomMessagesResponse> call, final Response<ChatRoomMessagesResponse> response) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // ChatRoomMessagesResponse reaches Callback only with an OK code
                                // and "success".
                                getResponse(response, Callback);
                            }
                        });

                        layout_loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<ChatRoomMessagesResponse> call, final Throwable t) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                OpenDialogError(t.getMessage() + "");
                                layout_loading.setVisibility(View.GONE);
                            }
                        });

                    }
                });
    }

    /**
     * Requests one page of chat rooms with no connectivity check; the reply goes through
     * getResponse.
     */
    @Override
    public void GetListRoomsChats(final int page,
                                  final int per_page, final CallbackConncation Callback) {

        layout_loading.setVisibility(View.VISIBLE);

        RetrofitWebService
                .getService(mContext)
                .GetListRoomsChats(page, per_page)
                .enqueue(new Callback<RoomChatsResponse>() {
                    @Override
                    public void onResponse(Call<RoomChatsResponse> call, final Response<RoomChatsResponse> response) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // RoomChatsResponse is read as a RootResponse for its status
                                // before Callback sees it.
                                getResponse(response, Callback);
                            }
                        });

                        layout_loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<RoomChatsResponse> call, final Throwable t) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                OpenDialogError(t.getMessage() + "");
                                layout_loading.setVisibility(View.GONE);
                            }
                        });

                    }
                });
    }

    /**
     * Checks discount_code on the server; whether it is accepted is read only from the reply's
     * status through getResponse, so a non-success status shows the server's message in a dialog
     * and Callback is not called.
     */
    @Override
    public void CheckDiscountCode(final String discount_code, final CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);

        RetrofitWebService
                .getService(mContext)
                .CheckDiscountCode(discount_code)
                .enqueue(new Callback<DiscountResponse>() {
                    @Override
                    public void onResponse(Call<DiscountResponse> call, final Response<DiscountResponse> response) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A DiscountResponse with status "success" is the only outcome
                                // that reaches Callback.
                                getResponse(response, Callback);
                            }
                        });
                        layout_loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<DiscountResponse> call, final Throwable t) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A transport failure shows the exception message with no retry,
                                // and the overlay is hidden in the same Runnable.
                                OpenDialogError(t.getMessage() + "");
                                layout_loading.setVisibility(View.GONE);
                            }
                        });
                    }
                });
    }
}
