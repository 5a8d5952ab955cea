// Stand-in for the SMS billing service (Payment.pay sends a premium SMS on the phone), which cannot be had here.
// It sends nothing and answers "not paid"; only a test may set paid to make it answer paid.
public final class Payment {
    public static boolean paid = false;
    public static String lastNumber;
    public static String lastContent;

    public static boolean pay(String number, String content) {
        lastNumber = number;
        lastContent = content;
        if (!paid) {
            GameCanvas.showPrompt("Thanh toán không thành công, bạn chưa được nạp tiền");
        }
        return paid;
    }
}
