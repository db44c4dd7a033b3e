package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The forge panel, GameScreen's scene 7, drawn on the 187 x 215 panel. It lists Hero.forgeRecipes
 * with the hint of the chosen one; confirm forges it when the bag holds the materials.
 */
public final class MenuScreen {
    private static int cursor = 0;
    private static String message = "";
    private static Vector lines = new Vector();

    public static void open() {
        cursor = 0;
        message = "";
    }

    public static void paint(Graphics graphics) {
        Dice.drawBox(graphics, 0, 0, 187, 215, 16747520);
        graphics.setColor(16766312);
        graphics.fillRect(2, 2, 183, 211);
        graphics.setColor(16577962);
        graphics.fillRect(4, 4, 179, 207);
        graphics.setFont(Dice.font);
        graphics.setColor(7222802);
        graphics.drawString("锻造", 93, 8, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < Hero.forgeRecipes.length; i++) {
            if (i == cursor) {
                Dice.drawBox(graphics, 10, 28 + i * 18, 167, 18, 16760846);
            }
            graphics.setColor(7222802);
            graphics.drawString(GameScreen.expressionNames[Hero.forgeRecipes[i][0]][0], 20, 29 + i * 18, Graphics.TOP | Graphics.LEFT);
        }
        lines.removeAllElements();
        Dice.wrapText(lines, Hero.forgeHints[cursor], 160);
        for (int i = 0; i < lines.size(); i++) {
            graphics.drawString((String) lines.elementAt(i), 14, 140 + i * Dice.font.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        graphics.setColor(13189196);
        graphics.drawString(message, 93, 190, Graphics.TOP | Graphics.HCENTER);
    }

    public static void handleKey(int keyCode) {
        switch (keyCode) {
            case -1:
                cursor = --cursor < 0 ? Hero.forgeRecipes.length - 1 : cursor;
                message = "";
                break;
            case -2:
                cursor = ++cursor >= Hero.forgeRecipes.length ? 0 : cursor;
                message = "";
                break;
            case -5:
            case -6:
                forge(Hero.forgeRecipes[cursor]);
                break;
            case -7:
                GameScreen.scene = 0;
                break;
        }
    }

    /**
     * Takes the recipe's materials from the bag and gives its product; with too few of any
     * material nothing changes.
     */
    private static void forge(int[] recipe) {
        for (int i = 0; i < recipe[1]; i++) {
            if (countInBag(recipe[2 + i * 2]) < recipe[3 + i * 2]) {
                message = "材料不足";
                return;
            }
        }
        for (int i = 0; i < recipe[1]; i++) {
            for (int n = 0; n < recipe[3 + i * 2]; n++) {
                GameMenu.removeItem(rowInBag(recipe[2 + i * 2]));
            }
        }
        GameMenu.addItem(recipe[0], 0, 0, 0, 0, 0, 0, 0);
        message = "合成" + GameScreen.expressionNames[recipe[0]][0] + "成功";
    }

    // A bag row holds its item id in the low byte of column 1 and the count in the high byte.
    private static int countInBag(int id) {
        int count = 0;
        for (int row = 0; row < GameMenu.itemCount; row++) {
            if ((GameMenu.itemTable[row][1] & 0xFF) == id) {
                count += GameMenu.itemTable[row][1] >> 8;
            }
        }
        return count;
    }

    private static int rowInBag(int id) {
        int row = 0;
        while ((GameMenu.itemTable[row][1] & 0xFF) != id) {
            row++;
        }
        return row;
    }

    public static void releaseImages() {
        lines.removeAllElements();
        message = "";
    }
}
