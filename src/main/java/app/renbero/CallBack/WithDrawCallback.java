/*
 * Receives a user's name, email, mobile, detail id, receivable money and a token together.
 */
package app.renbero.CallBack;

public interface WithDrawCallback {

    void onStatusDone(String firstName, String lName, String email,
                      String mobile, String detailId, String receiveableMoney, String token);

}
