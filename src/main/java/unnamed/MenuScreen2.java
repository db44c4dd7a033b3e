/*
 * Runs the main menu screen and its pop-up panels, with screenState choosing which one is active.
 * processLoadStep loads the assets over successive calls and starts the menu music. updateScene
 * advances the mascot animation, and drawScene paints the menu and the active panel.
 * handleKeyPress moves between the seven menu entries and the panels (settings 2, help 3, exit
 * prompt 4, save slots 5, about 7, full-screen page 999). Help and about share helpItems,
 * currentPage and pageCount. Starting or loading a game rebuilds GameScreen.players and switches
 * the host to screen 4.
 */
package unnamed;

import controller.GameMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main menu screen with pop-up panels. screenState 6 is the bare menu; 2, 3, 4, 5, 7 and 999 are
 * drawn and keyed by drawScene and handleKeyPress.
 */
public final class MenuScreen2 extends GameScreen2 {
    // 当前场景状态
    private int screenState = 0;
    /**
     * Only indices 0, 1 and 3 are loaded and read by drawScene.
     */
    private Image[] images = null;
    /**
     * Only slot 1 is loaded, drawScene never reads this array, and releaseImages clears it.
     */
    private Image[] menuImages = null;
    /**
     * Holds the wrapped lines of either the help texts or the about texts, whichever panel was
     * opened last; drawScene shows eight lines per page.
     */
    private Vector helpItems = new Vector();
    /**
     * Mode of the save panel: 0 moves the highlight over the slots, and 2 shows the yes/no prompt
     * held in message.
     */
    private int subState = 0;
    // 选中项
    private int cursor = 0;
    // 提示信息
    private String message = "";
    // 动画效果，吉祥物
    private Actor mascotAnimation;
    // 选中存档
    public int selectedRecord = 0;
    // 当前页
    public int currentPage = 0;
    // 总页码
    public int pageCount = 0;
    // 计时器
    private int tickCounter = 0;
    // 帮助文本
    public static String[] helpTexts = new String[]{
            "幻想家胡一哥在一次旅游的途中突遇谋杀，侥幸逃过一劫的他却又被无名之力传送到扭曲空间，出现在秦代的法场上，无意成为劫法场的同犯，后又'惊喜'的发现一同劫法场的兄弟竟然是楚霸王项羽......更多跌宕剧情,等待你的探索！！",
            "主角具有风林火山四系攻击以及四系奥义技，均消耗技量值。特定的技能组合能够引发奥义攻击。游戏中具有上百种连击配合，最高连击可达99连击，可以采用各种高段连击引发天雷地火之力秒杀高阶敌人，玩家可以灵活尝试不同的符合个人特色的连击打法。",
            "方向键上（或数字键２）：向上移动",
            "方向键下（或数字键８）：向下移动",
            "方向键左（或数字键４）：向左移动",
            "方向键右（或数字键６）：向右移动",
            "中键（或数字键５）：确定",
            "左软键：确定或弹出菜单功能",
            "右软键：返回",
            "客服电话：",
            "000-00000000",
            "客服Email:",
            "help@support.example"};
    /**
     * When the about panel opens, these texts are wrapped into helpItems in the same way as
     * helpTexts.
     */
    public static String[] aboutTexts = new String[]{
            "版本：V1.0",
            "中国大陆地区由",
            "星海数码",
            "独家发行",
            "Powered by ExampleGames"};

    /**
     * host is used to switch screens and for the more-games and quit actions.
     */
    public MenuScreen2(GameCanvasHost host) {
        this.host = host;
    }

    public final boolean processLoadStep() {
        // Called repeatedly. Step 0 loads the images and the mascot and selects the bare menu, and
        // steps 1 to 15 only advance step. Step 16 sets the menu music, clears GameState.mode,
        // starts playback when sound is on, and returns true without advancing step. Every earlier
        // call returns false.
        switch (this.step) {
            case 0:
                this.tickCounter = 120;
                this.loadImages();
                this.screenState = 6;

                break;
            case 16:
                GameState.soundPlayer.musicName = "15.mid";
                GameState.mode = 0;
                if (GameState.soundOn) {
                    GameState.soundPlayer.play(-1);
                    GameState.soundPlayer.start();
                }

                return true;
        }

        ++this.step;
        return false;
    }

    // 加载图片
    private void loadImages() {
        // images[0] is the background, images[1] the picture on the 999 page, and images[3] the
        // menu label strip passed to Dice.drawLabel.
        this.images = new Image[10];
        this.images[0] = Dice.loadImage("/mainmenu/bgUp.png");
        this.images[1] = Dice.loadImage("/logo/last.png");
        this.images[3] = Dice.loadImage("/mainmenu/text.png");
        this.menuImages = new Image[2];
        this.menuImages[1] = Dice.loadImage("/gamemenu/gamemenu1.png");
        this.mascotAnimation = new Actor("/animationFile/huomiao", 0);
    }

    // 渲染方法
    public final void drawScene(Graphics graphics) {
        // 设置黑色
        graphics.setColor(0);
        // 设置裁剪区域
        graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        // The whole screen is filled black first, so any area the background image does not cover
        // stays black.
        graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        // 绘制背景图
        graphics.drawImage(this.images[0], 0, 0, 20);
        // 绘制当前菜单项文字
        Dice.drawLabel(graphics, this.images[3], this.cursor, GameState.centerX - 40, GameState.screenHeight - 50, 81, 17);
        // 动画效果，吉祥物
        mascotAnimation.draw(graphics, GameState.centerX - 60, GameState.screenHeight - 10);
        // The same mascot Actor is drawn twice, 60 pixels either side of the centre, so both
        // copies always show the same frame.
        mascotAnimation.draw(graphics, GameState.centerX + 60, GameState.screenHeight - 10);
        // 图形平移
        graphics.translate(GameState.centerX - 188 / 2, GameState.centerY - 218 / 2);
        // 非主菜单状态时绘制弹出面板
        if (this.screenState != 6) {
            // 设置裁剪区域
            graphics.setClip(0, 0, 188, 220);

            // 绘制长方形区域
            int color = 0;
            // 设置颜色
            graphics.setColor(color);
            // 填充矩形
            graphics.fillRect(2, 2, 187, 218);
            // 设置颜色
            graphics.setColor(16759406);
            // 绘制长方形边框
            graphics.drawRect(3, 3, 182, 214);
            // 绘制长方形边框
            graphics.drawRect(4, 4, 180, 212);
            // Inner fill colour inside the double border; each panel's text is drawn over it.
            graphics.setColor(3745332);
            // 填充内框
            graphics.fillRect(7, 7, 176, 208);

            graphics.setFont(Dice.font);

            switch (this.screenState) {
                case 2:
                    // 设置颜色
                    graphics.setColor(16777215);
                    // 绘制标题
                    graphics.drawString("游戏设置", 88, 10, 17);
                    // 绘制声音设置
                    graphics.drawString("声音:" + (GameState.soundOn ? "开" : "关"), 88, 100, 17);
                    break;
                case 3:
                    // 设置颜色
                    graphics.setColor(16777215);
                    // 绘制标题
                    graphics.drawString("游戏帮助", 88, 10, 17);
                    // 内容
                    for (int line = 0; line < 8 && ((this.currentPage - 1 << 3) + line) < this.helpItems.size(); ++line) {
                        graphics.drawString((String) this.helpItems.elementAt((this.currentPage - 1 << 3) + line), 15, 30 + line * 20, 20);
                    }
                    // Shows the page indicator as current/total near the bottom of the panel.
                    graphics.drawString(this.currentPage + "/" + this.pageCount, 88, 190, 17);
                    break;
                case 4:
                    // 设置颜色
                    graphics.setColor(16777215);
                    // 绘制标题
                    graphics.drawString("是否退出游戏", 95, 100, 17);
                    // 绘制指令
                    graphics.drawString("是", 10, 206, 36);
                    graphics.drawString("否", 174, 206, 40);
                    break;
                case 5:
                    // Each of the three slots takes a 63-pixel row, and the three text lines of a
                    // filled slot are 19 pixels apart. A frame is drawn for every slot, whether or
                    // not it is filled.
                    for (int slot = 0; slot < 3; ++slot) {
                        if (GameState.saveSlots[slot][0] != null) {
                            graphics.setColor(16246106);
                            graphics.drawString(GameState.saveSlots[slot][0], 94, 16 + slot * 63, 17);
                            graphics.drawString(GameState.saveSlots[slot][1], 94, 16 + slot * 63 + 19, 17);
                            graphics.drawString(GameState.saveSlots[slot][2], 94, 16 + slot * 63 + 19 * 2, 17);
                        }
                        graphics.setColor(10047029);
                        graphics.drawRect(16, 16 + slot * 63 - 3, 156, 60);
                    }
                    // 判断是否需要绘制高亮
                    if (this.subState == 0) {
                        graphics.setColor(7222802);
                        graphics.drawRect(14, 16 + this.selectedRecord * 63 - 5, 160, 64);
                        graphics.setColor(16246106);
                        graphics.drawRect(15, 16 + this.selectedRecord * 63 - 4, 158, 62);
                        graphics.setColor(10047029);
                        graphics.drawRect(16, 16 + this.selectedRecord * 63 - 3, 156, 60);
                    } else {
                        // The panel translation is undone so the prompt is drawn in screen
                        // coordinates, then restored so the closing translate still balances.
                        graphics.translate(-(GameState.centerX - 188 / 2), -(GameState.centerY - 218 / 2));
                        graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                        graphics.setColor(-1);
                        graphics.drawString(this.message, GameState.centerX, GameState.centerY, 17);
                        graphics.drawString("是", 0, GameState.screenHeight, 36);
                        graphics.drawString("否", GameState.screenWidth, GameState.screenHeight, 40);
                        graphics.translate(GameState.centerX - 188 / 2, GameState.centerY - 218 / 2);
                    }
                    break;
                case 7:
                    // 设置颜色
                    graphics.setColor(16777215);
                    // 绘制标题
                    graphics.drawString("游戏关于", 88, 10, 17);
                    // 内容
                    for (int line = 0; line < 8 && ((this.currentPage - 1 << 3) + line) < this.helpItems.size(); ++line) {
                        graphics.drawString((String) this.helpItems.elementAt((currentPage - 1 << 3) + line), 15, 30 + line * 20, 20);
                    }
                    graphics.drawString(this.currentPage + "/" + this.pageCount, 88, 190, 17);
                    break;

                case 999:
                    // Like the save prompt, this page leaves panel coordinates to fill the whole
                    // screen, and it restores the translation before the break.
                    graphics.translate(-(GameState.centerX - 188 / 2), -(GameState.centerY - 218 / 2));
                    graphics.setColor(0);
                    graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                    graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);

                    graphics.setColor(-1);
                    // Anchor 3 centres images[1] on the screen, and the text lines are placed
                    // around it in multiples of the font height.
                    graphics.drawImage(this.images[1], GameState.centerX, GameState.centerY, 3);
                    graphics.drawString("更多精彩游戏", GameState.centerX, GameState.centerY - Dice.font.getHeight(), 33);
                    graphics.drawString("尽在游戏频道", GameState.centerX, GameState.centerY - Dice.font.getHeight() / 2, 17);
                    graphics.drawString("wap.games.example", GameState.centerX, GameState.centerY + Dice.font.getHeight(), 17);
                    graphics.drawString("联网并退出游戏", GameState.centerX, GameState.centerY + Dice.font.getHeight() * 2 + Dice.font.getHeight() / 2, 17);
                    graphics.drawString("确定", 0, GameState.screenHeight, 36);
                    graphics.drawString("退出", GameState.screenWidth, GameState.screenHeight, 40);
                    graphics.translate(GameState.centerX - 188 / 2, GameState.centerY - 218 / 2);
                    break;
            }
        }
        // Reverses the panel translation so the caller's Graphics origin is unchanged.
        graphics.translate(-GameState.centerX + 188 / 2, -GameState.centerY + 218 / 2);
    }

    // 游戏逻辑
    public final void updateScene() {
        // The counter wraps back to 0 past 100000 so it never grows without limit; menu navigation
        // keys set it to 120.
        if (++this.tickCounter > 100000) {
            this.tickCounter = 0;
        }

        this.mascotAnimation.update();
        // Whenever the current mascot animation finishes, it switches to animation 1.
        // handleKeyPress sets animation 0 on every key, so each press replays it first.
        if (this.mascotAnimation.isAnimDone()) {
            this.mascotAnimation.setAnim(1);
        }
    }

    // 按键处理程序
    public final void handleKeyPress(int keyCode) {
        this.mascotAnimation.setAnim(0);
        Object lines;
        // Dispatches on screenState. Most panels compare KeyInput.normalizeKey(keyCode), but the
        // save panel and the 999 page compare the raw keyCode. -7 backs out, -5 and -6 confirm,
        // -1/-2 move up and down, and -3/-4 move left and right.
        switch (this.screenState) {
            case 2:
                switch (KeyInput.normalizeKey(keyCode)) {
                    case -7:
                        this.screenState = 6;
                        return;
                    case -6:
                    case -5:
                        // Toggles the sound and starts or stops the player to match. The settings
                        // panel text and processLoadStep both read this flag.
                        GameState.soundOn = !GameState.soundOn;
                        if (GameState.soundOn) {
                            GameState.soundPlayer.play(-1);
                            GameState.soundPlayer.start();
                            break;
                        }

                        GameState.soundPlayer.stop();
                        return;
                }
                break;
            case 3:
            case 7:
                switch (KeyInput.normalizeKey(keyCode)) {
                    case -7:
                        this.screenState = 6;
                        // Leaving also steps currentPage back one page, clamped at 1; the page is
                        // set to 1 again whenever help or about is reopened.
                        this.currentPage = --currentPage < 1 ? 1 : currentPage;
                        return;
                    case -4:
                        // The next page is clamped at pageCount and the previous page at 1, so
                        // paging stays within the filled pages.
                        this.currentPage = ++currentPage > pageCount ? pageCount : currentPage;
                        return;
                    case -3:
                        this.currentPage = --currentPage < 1 ? 1 : currentPage;
                }
                break;
            case 4:
                // -7 returns to the menu. -6 opens the 999 page and returns through default, and
                // any other key does nothing.
                switch (KeyInput.normalizeKey(keyCode)) {
                    case -7:
                        this.screenState = 6;
                        break;
                    case -6:
                        // Opens the full-screen page drawn by case 999 in drawScene.
                        this.screenState = 999;
                    default:
                        return;
                }
                break;
            case 5:
                switch (this.subState) {
                    case 0:
                        // selectedRecord wraps over the three slots: -2 from slot 2 goes to 0, and
                        // -1 from slot 0 goes to 2.
                        switch (keyCode) {
                            case -7:
                                this.selectedRecord = 0;
                                this.screenState = 6;
                                break;
                            case -5:
                                // A slot whose first line is the no-record label cannot be loaded;
                                // any other slot opens the confirm prompt as subState 2.
                                if (!GameState.saveSlots[this.selectedRecord][0].equals("无记录")) {
                                    this.message = "是否读取记录";
                                    this.subState = 2;
                                }
                                break;
                            case -2:
                                this.selectedRecord = ++this.selectedRecord > 2 ? 0 : this.selectedRecord;
                                return;
                            case -1:
                                this.selectedRecord = --this.selectedRecord < 0 ? 2 : this.selectedRecord;

                        }
                        return;
                    case 1:
                    default:
                        break;
                    case 2:
                        switch (keyCode) {
                            case -7:
                                this.subState = 0;
                                return;
                            case -6:
                            case -5:
                                // The current three heroes are released before new ones replace
                                // them; this expects all three entries to be set whenever the
                                // array exists.
                                if (GameScreen.players != null) {
                                    GameScreen.players[0].release();
                                    GameScreen.players[0] = null;
                                    GameScreen.players[1].release();
                                    GameScreen.players[1] = null;
                                    GameScreen.players[2].release();
                                    GameScreen.players[2] = null;
                                    GameScreen.players = null;
                                }
                                // 加载数据
                                GameScreen.players = new Hero[3];
                                GameScreen.players[0] = new Hero("/animationFile/hero01", 0, 0);
                                GameScreen.players[1] = new Hero("/animationFile/hero02", 0, 1);
                                GameScreen.players[2] = new Hero("/animationFile/hero03", 0, 2);
                                // 选择存档槽位
                                GameState.pendingLoad = selectedRecord + 2;
                                // 切换到游戏界面
                                GameMIDlet.host.setScreen(4);
                                return;
                        }
                }
                return;
            case 6:
                switch (KeyInput.normalizeKey(keyCode)) {
                    case -6:
                    case -5:
                        // 判断选中不同的菜单栏
                        switch (this.cursor) {
                            case 0:
                                {
                                    if (GameScreen.players != null) {
                                        GameScreen.players[0].release();
                                        GameScreen.players[0] = null;
                                        GameScreen.players[1].release();
                                        GameScreen.players[1] = null;
                                        GameScreen.players[2].release();
                                        GameScreen.players[2] = null;
                                        GameScreen.players = null;
                                    }
                                    
                                    // 加载数据
                                    GameScreen.players = new Hero[3];
                                    GameScreen.players[0] = new Hero("/animationFile/hero01", 0, 0);
                                    GameScreen.players[1] = new Hero("/animationFile/hero02", 0, 1);
                                    GameScreen.players[2] = new Hero("/animationFile/hero03", 0, 2);
                                    // 初始化属性
                                    GameScreen.players[0].initStats();
                                    GameScreen.players[1].initStats();
                                    GameScreen.players[2].initStats();
                                    GameScreen.loadMissions();
                                    GameMenu.itemCount = 105;
                                    GameMenu.reset();
                                    // A new game starts on map 99, variant 0, with pendingLoad 0
                                    // rather than one of the slot values 2 to 4.
                                    GameState.pendingLoad = 0;
                                    GameState.mapId = 99;
                                    GameState.mapVariant = 0;
                                    // 切换到游戏界面
                                    this.host.setScreen(4);
                                    break;
                                }
                            case 1:
                                // Opens the save panel in slot-selection mode and keeps the
                                // previously selected record.
                                this.subState = 0;
                                this.screenState = 5;
                                break;
                            case 2:
                                // Opens the more-games address, then quits.
                                this.host.openMoreGames();
                                this.host.quitGame();
                                break;
                            case 3:
                                // 清空文本集合
                                this.helpItems.removeAllElements();
                                // 添加换行文本至集合
                                for (int i = 0; i < helpTexts.length; ++i) {
                                    lines = this.helpItems;

                                    // Each text is wrapped to 160 pixels and appended, so one long
                                    // paragraph can become many lines.
                                    Dice.wrapText((Vector) lines, helpTexts[i], 160, 0);
                                }
                                // 当前页
                                this.currentPage = 1;
                                // 计算页数
                                this.pageCount = this.helpItems.size() % 8 == 0 ? this.helpItems.size() >> 3 : (this.helpItems.size() >> 3) + 1;

                                this.screenState = 3;
                                break;
                            case 4:
                                this.screenState = 2;
                                break;
                            case 5:
                                this.screenState = 7;
                                // About reuses helpItems and the paging fields, so opening it
                                // replaces any help content.
                                this.helpItems.removeAllElements();
                                // 添加换行文本至集合
                                for (int i = 0; i < aboutTexts.length; ++i) {
                                    lines = this.helpItems;
                                    Dice.wrapText((Vector) lines, aboutTexts[i], 160, 0);
                                }
                                // 当前页
                                this.currentPage = 1;
                                // 计算页数
                                this.pageCount = this.helpItems.size() % 8 == 0 ? this.helpItems.size() >> 3 : (this.helpItems.size() >> 3) + 1;
                                break;
                            case 6:
                                this.screenState = 4;
                        }
                        return;
                    case -4:
                    case -2:
                        // 重置时间
                        this.tickCounter = 120;
                        // Right or down advances the cursor, and left or up goes back, wrapping
                        // within 0 to 6; both also reset tickCounter to 120.
                        this.cursor = ++cursor > 6
                                ? 0 : cursor;
                        return;
                    case -3:
                    case -1:
                        this.tickCounter = 120;
                        this.cursor = --cursor < 0 ? 6 : cursor;
                }
                break;
            case 999:
                // Raw key -6 opens the more-games address and falls through to quit, while -7 only
                // quits.
                switch (keyCode) {
                    case -6:
                        // Key -6 opens the more-games address and then falls through to quitGame.
                        // Key -7 only quits.
                        this.host.openMoreGames();
                    case -7:
                        this.host.quitGame();
                }
        }
    }

    // 按键弹起
    public final void handleKeyRelease(int keyCode) {
    }

    // 释放资源
    public final void releaseImages() {
        // Clears both image arrays, releases the mascot and stops the music. loadImages must run
        // again before drawScene or updateScene, both of which dereference these fields.
        for (int i = 0; i < this.images.length; ++i) {
            this.images[i] = null;
        }

        this.images = null;

        for (int i = 0; i < this.menuImages.length; ++i) {
            this.menuImages[i] = null;
        }

        this.menuImages = null;
        // 释放动画素材
        this.mascotAnimation.release();
        // 停止播放
        GameState.soundPlayer.stop();
    }
}
