package server;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The login path before the map: server slot (-2), log in (-1), register / change / forgotten password
 * (-3 modes 0/1/2), the update check (-51) and the character-select requests (-5 subs 0-4).
 * Request layouts: Camera.java.
 */
public final class LoginHandler implements Handler {

    void register(StubServer server) {
        server.register(-2, this);
        server.register(-1, this);
        server.register(-3, 0, this);
        server.register(-3, 1, this);
        server.register(-3, 2, this);
        server.register(-51, this);
        for (int sub = 0; sub <= 4; sub++) {
            server.register(-5, sub, this);
        }
    }

    public void handle(Session s, Frame f) throws IOException {
        switch (f.type) {
            case -2:
                s.serverSlot = f.in().readByte();
                s.in(f, "selectServer slot=" + s.serverSlot);
                return;
            case -1:
                login(s, f);
                return;
            case -3:
                auth(s, f);
                return;
            case -51:
                updateCheck(s, f);
                return;
            case -5:
                account(s, f);
                return;
            default:
                return;
        }
    }

    // -1: UTF user, UTF pass, UTF version -> -1 character list, or -3 text
    private void login(Session s, Frame f) throws IOException {
        DataInputStream in = f.in();
        String user = in.readUTF();
        String pass = in.readUTF();
        String version = in.readUTF();
        s.in(f, "login user=" + user + " version=" + version);
        Account a = s.server.world.find(user);
        if (a == null) {
            s.send(Replies.text("Tài khoản không tồn tại"), "unknown user");
            return;
        }
        if (!a.password.equals(pass)) {
            s.send(Replies.text("Sai mật khẩu"), "wrong password");
            return;
        }
        Session old = s.server.world.login(s, a);
        if (old != null) {
            old.log("logged in again elsewhere (#" + s.id + "): closing");
            old.close();
        }
        s.send(Replies.charList(a), "account id=" + a.id + " chars=" + a.chars.size());
    }

    // -3 [mode] UTF user, UTF pass, UTF extra, byte slot -> -3 text
    private void auth(Session s, Frame f) throws IOException {
        DataInputStream in = f.in();
        String user = in.readUTF().trim();
        String pass = in.readUTF();
        String extra = in.readUTF();
        int slot = in.readByte();
        World w = s.server.world;
        switch (f.sub) {
            case 0: {
                s.in(f, "register user=" + user + " slot=" + slot);
                if (user.length() == 0 || pass.length() == 0) {
                    s.send(Replies.text("Vui lòng nhập đầy đủ thông tin"), "refused: empty");
                } else if (w.register(user, pass) == null) {
                    s.send(Replies.text("Tên tài khoản '" + user + "' đã có người sử dụng"), "refused: taken");
                } else {
                    s.send(Replies.text("Đăng ký thành công tài khoản '" + user + "'. Bạn có thể đăng nhập."),
                            "registered");
                }
                return;
            }
            case 1: {
                s.in(f, "changePassword user=" + user);
                Account a = w.find(user);
                if (a == null) {
                    s.send(Replies.text("Tài khoản không tồn tại"), "refused: unknown user");
                } else if (!a.password.equals(pass)) {
                    s.send(Replies.text("Mật khẩu cũ không đúng"), "refused: wrong old password");
                } else if (extra.length() == 0) {
                    s.send(Replies.text("Vui lòng nhập mật khẩu mới"), "refused: empty new password");
                } else {
                    synchronized (w) {
                        a.password = extra;
                    }
                    s.send(Replies.text("Đổi mật khẩu thành công"), "password changed");
                }
                return;
            }
            default: {
                s.in(f, "forgotPassword user=" + user);
                Account a = w.find(user);
                if (a == null) {
                    s.send(Replies.text("Tài khoản '" + user + "' không tồn tại"), "refused: unknown user");
                } else {
                    s.send(Replies.text("Mật khẩu của tài khoản '" + a.name
                            + "' đã được gửi tới số điện thoại đăng ký"), "recovery sent");
                }
                return;
            }
        }
    }

    // -51: UTF platform, byte kind, int clientId, UTF clientKey -> -51 caption, url
    private void updateCheck(Session s, Frame f) throws IOException {
        DataInputStream in = f.in();
        String platform = in.readUTF();
        int kind = in.readByte();
        int clientId = in.readInt();
        String clientKey = in.readUTF();
        s.in(f, "updateCheck platform=" + platform + " kind=" + kind + " clientId=" + clientId + " key=" + clientKey);
        String url = World.UPDATE_URL + (platform.length() == 0 ? "" : "?platform=" + platform);
        s.send(Replies.update("Phiên bản mới nhất cho máy " + (platform.length() == 0 ? "của bạn" : platform)
                + ". Bấm OK để tải về.", url), url);
    }

    // -5 [sub] byte slot, UTF name, byte gender, byte avatar, byte classId
    private void account(Session s, Frame f) throws IOException {
        DataInputStream in = f.in();
        int slot = in.readByte();
        String name = in.readUTF().trim();
        int gender = in.readByte();
        int avatar = in.readByte();
        int classSprite = in.readByte();
        Account a = s.account;
        if (a == null) {
            s.in(f, "slot=" + slot + " before login");
            s.send(Replies.text("Bạn chưa đăng nhập"), "refused: not logged in");
            return;
        }
        World w = s.server.world;
        switch (f.sub) {
            case 0: { // play -> zone list
                s.in(f, "play slot=" + slot);
                PlayerChar c = a.charAt(slot);
                if (c == null) {
                    s.send(Replies.text("Nhân vật không tồn tại"), "refused: empty slot");
                } else if (c.pendingDelete) {
                    s.send(Replies.text("Nhân vật '" + c.name + "' đang chờ xóa"), "refused: pending delete");
                } else {
                    s.player = c;
                    s.send(Replies.zones(w), "zones=" + World.ZONE_IDS.length + " for " + c.name);
                }
                return;
            }
            case 1: { // create -> fresh -1 list, or -3
                s.in(f, "create slot=" + slot + " name=" + name + " gender=" + gender + " avatar=" + avatar
                        + " class=" + classSprite);
                int classIndex = World.indexOf(World.CLASS_SPRITES, classSprite);
                if (name.length() == 0 || name.length() > World.MAX_NAME_LENGTH) {
                    s.send(Replies.text("Tên nhân vật phải có từ 1 đến " + World.MAX_NAME_LENGTH + " ký tự"),
                            "refused: name length");
                } else if (gender < 0 || gender > 1 || classIndex < 0 || avatar != World.HAIR_BY_GENDER[gender]) {
                    s.send(Replies.text("Thông tin nhân vật không hợp lệ"), "refused: bad appearance");
                } else if (a.chars.size() >= Account.MAX_CHARS) {
                    s.send(Replies.text("Bạn đã có đủ " + Account.MAX_CHARS + " nhân vật"), "refused: account full");
                } else if (w.createChar(a, name, gender, avatar, classIndex) == null) {
                    s.send(Replies.text("Tên nhân vật '" + name + "' đã có người sử dụng"), "refused: name taken");
                } else {
                    s.send(Replies.charList(a), "created " + name + ", chars=" + a.chars.size());
                }
                return;
            }
            case 2:
            case 3: { // delete / restore -> -5/2 / -5/3 byte slot
                boolean delete = f.sub == 2;
                s.in(f, (delete ? "delete" : "restore") + " slot=" + slot);
                PlayerChar c = a.charAt(slot);
                if (c == null) {
                    s.send(Replies.text("Nhân vật không tồn tại"), "refused: empty slot");
                    return;
                }
                synchronized (w) {
                    c.pendingDelete = delete;
                }
                s.send(Replies.slotFlag(f.sub, slot), c.name + (delete ? " pending delete" : " restored"));
                // the client's 45/47 leave "Xin chờ" up and -5/2, -5/3 don't close it: the text does
                s.send(Replies.text(delete ? "Nhân vật '" + c.name + "' sẽ bị xóa. Bạn có thể khôi phục lại."
                        : "Đã khôi phục nhân vật '" + c.name + "'"), "");
                return;
            }
            default: { // 4: creation data
                s.in(f, "creationData slot=" + slot);
                if (a.chars.size() >= Account.MAX_CHARS) {
                    s.send(Replies.text("Bạn đã có đủ " + Account.MAX_CHARS + " nhân vật"), "refused: account full");
                } else {
                    s.send(Replies.creationData(), "");
                }
                return;
            }
        }
    }
}
