/*
 * Holds the game's interface text as public static Vietnamese string tables, along with the image
 * and sprite handles that screens share. All of it is mutable class-wide state. Text fields are
 * set when the class initializes. Image and sprite fields stay null until assigned, and inside
 * this class only loadImages assigns them. That method reads each file from the /Image/ folder
 * through Util.loadImage, wraps the multi-frame sheets in FrameSprite objects with fixed frame
 * counts, and loads the touch-key images only when pointer events are reported. Code that reads an
 * image field must therefore run after loadImages.
 */
import javax.microedition.lcdui.Image;

public final class GameResources {

    // --- String Resources ---
    public static String exitText = "Thoát";
    /**
     * These labels are public and non-final, so any screen can replace one at run time and every
     * later reader sees the new value.
     */
    public static String okText = "OK";
    public static String noText = "Không";
    public static String waitLabel = "Xin chờ";
    public static String createNewText = "Tạo mới";
    public static String restoreText = "Khôi phục";
    public static String createText = "Tạo";
    /**
     * Holds four labels for the character-creation form in the order name, gender, hair style,
     * weapon. Code indexing this array must stay within 0 to 3.
     */
    public static String characterCreateLabels[] = {"Tên", "Giới tính", "Kiểu tóc", "Vũ khí"};
    /**
     * Holds the full login label at index 0 and an abbreviated form of it at index 1.
     */
    public static String loginTexts[] = {"Đăng nhập", "Đ.Nhập"};
    public static String forgotPasswordText = "Quên mật khẩu";
    public static String registerText = "Đăng ký";
    public static String changePasswordText = "Đổi mật khẩu";
    public static String exitConfirmText = "Bạn có muốn thoát không?";

    // Các tab nhân vật
    public static String characterTabs[] = {"Hành trang", "Tiềm năng", "Chiêu thức", "Nhiệm vụ"};
    // Các kênh chat
    public static String chatChannels[] = {"Khu vực", "Party", "Bang hội", "Truyền âm", "Thế giới"};
    // Các cửa hàng
    public static String shopNames[] = {"Dược điếm", "Thiết điếm", "Tửu điếm", "Y trang", "Kho", "Thú cưỡi"};
    // Chức năng đoàn
    public static String guildTabs[] = {"Đoàn", "Đệ nhất đoàn", "Bảng đoàn", "Thông báo"};
    public static String adminTabs[] = {"Admin", "Yêu cầu"};

    // Chỉ hai phần tử đầu được gán, hai phần tử sau để null
    public static String guildColumns[][] = {
        {"Thành viên", "Thông tin"},
        {"Thành viên", "Cấp độ", "Tài sản"},
        null,
        null
    };

    /**
     * Holds three guild role captions, so any index outside 0 to 2 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String guildRoles[] = {"Đoàn viên", "Đoàn phó", "Đoàn chủ"};
    /**
     * MIDP record store names must be 1 to 32 characters long, and this 16-character name fits.
     * Renaming it would leave server lists already stored under the old name unreachable.
     */
    public static String serverListRmsName = "rmsListServerNKL"; // Tên recordstore lưu danh sách server

    // Hướng dẫn
    public static String[][] helpTexts = {
        {"Sử dụng các phím mũi tên để di chuyển.", "- Phím phải dùng để chuyển focus", "- Phím trái để mở Menu", "- Phím 9 để focus vào chính mình.", "- Phím 7 để mở full mini map", "- Phím 0 để mở nhanh chức năng", "   chat map"},
        {"Để di chuyển xuống nhanh chóng: nhấn", "2 lần phím xuống."},
        {"Game bao gồm 3 loại chiêu thức:", "- Nhất kích: nhấn 1 lần đánh 1 lần", "Loại chiêu này nằm ở cột 1 trong bảng", "chiêu thức", "- Chiêu thức: nhấn 1 lần đánh đến khi", "quái chết. Loại chiêu này nằm ở cột 2", "trong bảng chiêu thức", "- Chiêu buff: Loại chiêu này nằm ở cột", "3 trong bảng chiêu thức"},
        {"Trong game bao gồm 5 chủng tộc: Kim,", "Mộc, Thủy, Hỏa, Thổ. Người mới vào game", "chưa tham gia tộc nào thì được gọi là", "'Lãng nhân'. Mỗi tộc đều có 3 dòng: ", "Tanker, Nuker, Buffer"},
        {"Để có thể chiến đấu hoặc đồ sát với", "nhân vật khác, bạn phải đi mua mặt nạ", "ở y trang Cát Tường và đeo lên người", "Để đeo lên người, nhấn phím trái mở", "menu->Nhân vật->Hành trang: chọn 'mặt", "nạ'->chọn 'Sử dụng' để đeo mặt nạ"},
        {"Nhân vật có 2 trạng thái là 'yên bình'", "và 'chiến đấu'. Để chuyển sang trạng", "thái chiến đấu bạn nhấn phím trái để", "mở menu-> chọn 'Chiến đấu'. Khi ở", "trạng thái chiến đấu, muốn trở về trạng", "thái yên bình bạn phải đợi 1 phút (thời", "gian bắt đầu tính từ lúc bạn đánh đối", "phương lần cuối cùng), sau đó nhấn", "phím trái mở menu->'Yên bình'"},
        {"Người đang ở trạng thái 'chiến đấu'", "muốn đồ sát người ở trạng thái", "'yên bình', bạn phải chuyển sang", "trạng thái 'yên bình'->focus vào", "nhân vật muốn đồ sát ->", "nhấn phím enter-> Chọn 'Đồ sát',", "bạn có thể đồ sát được đối thủ"},
        {"Trong bản đồ nhỏ phía trên bên phải:", "Màu đen tương ứng với vị trí npc", "màu đỏ tương ứng với vị trí các npc", "đang giao/trả nhiệm vụ đặc biệt, màu", "vàng tương ứng với vị trí các npc đang", "giao/trả nhiệm vụ tuần hoàn/bình thường,", " màu xanh dương tương ứng với vị", "trí của mình, màu xanh lá cây tương", "ứng với các vị trí chuyển map"}
    };

    // Tên các chỉ số tiềm năng
    public static String statNames[] = {"Tinh lực", "Minh tuệ", "Nội công", "Sinh lực", "Bước bộ"};
    // Mô tả các chỉ số tiềm năng
    public static String statDescriptions[][] = {{"Chỉ số này sẽ ảnh hưởng đến:", "- Sát thương"}, {"Chỉ số này sẽ ảnh hưởng đến:", "- Phòng thủ"}, {"Chỉ số này sẽ ảnh hưởng đến:", "- Lượng mana (MP)"}, {"Chỉ số này sẽ ảnh hưởng đến:", "- Lượng máu (HP)"}, {"Chỉ số này sẽ ảnh hưởng đến:", "- Chính xác", "- Né tránh"}};

    // Các mục cài đặt
    public static String settingLabels[] = {"Mời Song đấu: ", "Mời Party: ", "Mời giao dịch: ", "Mời vào Đoàn: ", "Mời kết giao: ", "Mời truyền âm: ", "Mini map: ", "Cấu hình: "};
    // Các lựa chọn cho từng mục cài đặt
    public static String settingOptions[][] = {{"Có", "Không"}, {"Có", "Không"}, {"Có", "Không"}, {"Có", "Không"}, {"Có", "Không"}, {"Có", "Không"}, {"Bật", "Tắt"}, {"Cao", "Thấp"}};

    static {
        String autoTexts[] = {"Đang auto", "Đang auto .", "Đang auto . .", "Đang auto . . ."};
    }

    // --- Image Resources ---
    public static Image logoImage;
    public static Image checkImage;
    public static Image selectImage;
    public static Image menuImage;
    // Không được tải trong loadImages
    public static Image extraImage;
    public static Image spareImage;
    public static Image reserveImage;
    public static Image auxImage;
    public static Image additionalImage;
    public static Image skylineImage;
    public static Image topskyImage;
    public static Image arrowImage;
    public static Image check1Image;
    public static Image borderImage;
    public static Image avatarInfoImage;
    public static Image avatarInfo1Image;
    public static Image skillSlot1Image;
    public static Image edgeImage; // "canh"
    public static Image bladeImage; // "luoi"
    public static Image damageImage; // "dosat"
    public static Image blackImage;
    public static Image moonImage; // "trang"
    public static Image chatFocusImage;
    /**
     * The array is sized three to match the three cloud files in loadImages. It exists from class
     * initialization, but its slots hold null until that method fills them.
     */
    public static Image cloudImages[] = new Image[3];

    // Key Images (Loaded only if GameCanvas.hasPointerEvents)
    public static Image keyButtonImage;
    /**
     * Inside this class these fields are assigned only in the pointer-events branch of loadImages.
     * On devices without touch input they remain null, so drawing code must not assume they are
     * set.
     */
    public static Image keyButtonFocusImage;
    public static Image keyChatImage;
    public static Image keyDirectionImage;
    public static Image keyFireImage;
    public static Image keyFireFocusImage;
    public static Image keyHelpImage; // "key_h"

    // --- FrameSprite Resources ---
    public static FrameSprite bowSprite; // "bo"
    public static FrameSprite ringSprite; // "vien"
    public static FrameSprite taskbarSprite;
    public static FrameSprite focusSprite;
    public static FrameSprite iconSprite;
    public static FrameSprite functionIconSprite; // "icon_chucnang"
    public static FrameSprite functionIconSpriteAlt; // "icon_chucnang1"
    public static FrameSprite skillSlotSprite;
    public static FrameSprite deadEffectSprite;
    public static FrameSprite moneyIconSprite;
    public static FrameSprite questSprite; // "nhiemvu"
    public static FrameSprite statusSprite;
    public static FrameSprite messageSprite;
    public static FrameSprite loadingSprite;
    public static FrameSprite starSprite;
    public static FrameSprite streamSprite; // "dongsuoi"
    public static FrameSprite snowSprite; // "tuyetroi"
    public static FrameSprite dustSprite; // "builua"
    public static FrameSprite leafSprite; // "laroi"
    public static FrameSprite petIconSprite;

    /**
     * Phương thức để tải tất cả hình ảnh cần thiết cho game.
     */
    public static void loadImages() {
        // Every file name is appended to this prefix, so "logo.png" becomes "/Image/logo.png".
        // Moving the asset folder needs only this one change.
        String path = "/Image/";
        // The loads run one after another with no error handling here. Whatever Util.loadImage
        // does on a missing file decides whether the later fields still get loaded.
        logoImage = Util.loadImage(path + "logo.png");
        checkImage = Util.loadImage(path + "check.png");
        selectImage = Util.loadImage(path + "select.png");
        menuImage = Util.loadImage(path + "menu.png");
        skylineImage = Util.loadImage(path + "skyline.png");
        topskyImage = Util.loadImage(path + "topsky.png");
        arrowImage = Util.loadImage(path + "arrow.png");
        check1Image = Util.loadImage(path + "check1.png");
        borderImage = Util.loadImage(path + "border.png");
        avatarInfoImage = Util.loadImage(path + "avatar_info.png");
        avatarInfo1Image = Util.loadImage(path + "avatar_info1.png");
        skillSlot1Image = Util.loadImage(path + "skill_slot1.png");
        edgeImage = Util.loadImage(path + "canh.png");
        bladeImage = Util.loadImage(path + "luoi.png");
        damageImage = Util.loadImage(path + "dosat.png");
        blackImage = Util.loadImage(path + "black.png");
        moonImage = Util.loadImage(path + "trang.png");
        chatFocusImage = Util.loadImage(path + "focuschat.png");

        // Indexes 0 to 2 take cloud1 to cloud3. Adding a fourth cloud file also requires enlarging
        // the array declared with length 3.
        cloudImages[0] = Util.loadImage(path + "cloud1.png");
        cloudImages[1] = Util.loadImage(path + "cloud2.png");
        cloudImages[2] = Util.loadImage(path + "cloud3.png");

        // Nếu có cảm ứng (điện thoại màn hình cảm ứng)
        if (GameCanvas.hasPointerEvents) {
            keyButtonImage = Util.loadImage(path + "key_button.png");
            keyButtonFocusImage = Util.loadImage(path + "key_button_focus.png");
            keyChatImage = Util.loadImage(path + "key_chat.png");
            keyDirectionImage = Util.loadImage(path + "key_direction.png");
            keyFireImage = Util.loadImage(path + "key_fire.png");
            keyFireFocusImage = Util.loadImage(path + "key_fire_focus.png");
            keyHelpImage = Util.loadImage(path + "key_h.png");
        }

        // --- Tải FrameSprite ---
        bowSprite = new FrameSprite(Util.loadImage(path + "bo.png"), 3);
        ringSprite = new FrameSprite(Util.loadImage(path + "vien.png"), 5);
        taskbarSprite = new FrameSprite(Util.loadImage(path + "taskbar.png"), 3);
        focusSprite = new FrameSprite(Util.loadImage(path + "focus.png"), 3);
        iconSprite = new FrameSprite(Util.loadImage(path + "icon.png"), 5);
        functionIconSprite = new FrameSprite(Util.loadImage(path + "icon_chucnang.png"), 15);
        // The alternate function-icon sheet is given 30 frames, twice the 15 used for
        // icon_chucnang.png, so the two sheets are not interchangeable.
        functionIconSpriteAlt = new FrameSprite(Util.loadImage(path + "icon_chucnang1.png"), 30);
        skillSlotSprite = new FrameSprite(Util.loadImage(path + "skill_slot.png"), 3);
        FrameSprite effectExitSprite = new FrameSprite(Util.loadImage(path + "effect_exit.png"), 6);
        deadEffectSprite = new FrameSprite(Util.loadImage(path + "effect_dead.png"), 5);
        moneyIconSprite = new FrameSprite(Util.loadImage(path + "money_icon.png"), 3);
        questSprite = new FrameSprite(Util.loadImage(path + "nhiemvu.png"), 4);
        statusSprite = new FrameSprite(Util.loadImage(path + "status.png"), 4);
        messageSprite = new FrameSprite(Util.loadImage(path + "msg.png"), 2);
        loadingSprite = new FrameSprite(Util.loadImage(path + "loading.png"), 8);
        starSprite = new FrameSprite(Util.loadImage(path + "star.png"), 2);
        streamSprite = new FrameSprite(Util.loadImage(path + "dongsuoi.png"), 2);
        snowSprite = new FrameSprite(Util.loadImage(path + "tuyetroi.png"), 3);
        dustSprite = new FrameSprite(Util.loadImage(path + "builua.png"), 3);
        leafSprite = new FrameSprite(Util.loadImage(path + "laroi.png"), 4);
        // This is the last sprite assignment. Once it finishes, every field this method assigns
        // holds its loaded value.
        petIconSprite = new FrameSprite(Util.loadImage(path + "iconPet.png"), 8);
    }
}
