/*
 * Keeps the catalogue of effect and frame groups, merging a fixed set built once in the static
 * block with packs stored in two SQLite tables. Reads go through getGroups and getItems, which put
 * built-in entries first and then database rows in their stored order. replacePacks wipes and
 * rewrites both tables in one transaction. The icon file path, the "new" window and the owned-SKU
 * set in SharedPreferences sit beside them. The constructor creates the tables if they are absent,
 * so any instance can be used as soon as it is built.
 */
package peldetro.bright.camera.decorations;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Typeface;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The effect and frame groups: built-in ones in code, packs from the server in the app database
 * (tables decoration_groups and decorations, filled by DecorationsSyncService).
 */
public class Decorations {
    /**
     * The constructor's schema, the queries and replacePacks all use these names, so a rename has
     * to reach every one of them.
     */
    private static final String TABLE_GROUPS = "decoration_groups";
    private static final String TABLE_ITEMS = "decorations";

    /** Where Inventory.save keeps the owned SKUs (pack ids) that the billing helper verified. */
    private static final String PURCHASES_PREFS = "purchases";
    private static final String OWNED_SKUS = "owned_skus";

    /**
     * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
     */
    private static final long NEW_PERIOD = 7L * 24 * 60 * 60 * 1000;

    /**
     * Only the static block fills these. The LinkedHashMap keeps groups in declaration order, and
     * getGroups copies that order.
     */
    private static final Map<Long, Group> builtInGroups = new LinkedHashMap<Long, Group>();
    private static final List<CardDecoration> builtInItems = new ArrayList<CardDecoration>();

    static {
        // Effect params run from "first" in steps of "step": saturation, contrast, brightness,
        // red, green, blue.
        effects(-8989, "Classic", "group_classic", new int[] {26, 24, 27, 31, 25, 32, 36, 70, 73, 74, 75, 76, 77, 78, 79},
                new float[] {1, 1, 0, 1, 1, 1}, new float[] {-0.07f, 0.02f, 0, 0.01f, 0, -0.015f});
        // range(101, 15) gives ids 101..115. Item k takes first + k × step, so id 103 (k = 2) has
        // saturation 0.5 + 2 × 0.05 = 0.6 and brightness -20 + 2 × 2 = -16.
        effects(-9001, "Film", "group_film", range(101, 15),
                new float[] {0.5f, 1.3f, -20, 1.1f, 1, 0.85f}, new float[] {0.05f, -0.03f, 2, -0.01f, 0, 0.015f});
        effects(-85, "Mono", "group_mono", range(851, 5),
                new float[] {0, 1, 0, 1, 1, 1}, new float[] {0, 0.1f, 0, 0.03f, 0.01f, -0.04f});
        effects(-83, "Warm", "group_warm", range(831, 5),
                new float[] {1, 1, 5, 1.05f, 1, 0.92f}, new float[] {0.05f, 0, 3, 0.03f, 0.01f, -0.04f});
        effects(-84, "Cool", "group_cool", range(841, 5),
                new float[] {1, 1, 0, 0.95f, 1, 1.05f}, new float[] {-0.05f, 0.02f, 0, -0.03f, 0.01f, 0.04f});
        effects(-81, "Pop", "group_pop", range(811, 5),
                new float[] {1.3f, 1.1f, 0, 1, 1, 1}, new float[] {0.15f, 0.05f, -3, 0, 0, 0});
        effects(-82, "Fade", "group_fade", range(821, 5),
                new float[] {0.8f, 0.9f, 15, 1, 1, 1}, new float[] {-0.1f, -0.05f, 5, 0, 0, 0});

        // The frames are tied to the group returned here, so their groupId matches its id.
        Group frames = group(-90, Group.TYPE_FRAMES, "Frames", "group_frames");
        frame(frames, 901, Color.WHITE, 0.06f, "SANS", Typeface.BOLD, Color.BLACK, Frame.Shadow.OUTER, 1, Color.GRAY);
        frame(frames, 902, Color.BLACK, 0.06f, "SERIF", Typeface.NORMAL, Color.WHITE, Frame.Shadow.STROKE, 2, Color.BLACK);
        // borderWidth is a fraction of the card's side, so 0.1 on a 1000 px card makes a 100 px
        // border.
        frame(frames, 903, 0xfff3ead2, 0.1f, "fonts/segoeprb.ttf", Typeface.NORMAL, 0xff5a3a1a, Frame.Shadow.OUTER, 2, Color.WHITE);
    }

    private final SQLiteDatabase db;

    /**
     * CREATE TABLE IF NOT EXISTS makes repeated construction harmless. Existing tables are never
     * altered, so a column added here will not appear in databases that already hold the table.
     */
    public Decorations(SQLiteDatabase db) {
        this.db = db;
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_GROUPS + " (_id INTEGER PRIMARY KEY, type INTEGER,"
                + " title TEXT, name TEXT, preview_icon TEXT, payed INTEGER, store_icon TEXT, preview_cards TEXT,"
                + " added INTEGER, sort INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ITEMS + " (_id INTEGER PRIMARY KEY, group_id INTEGER,"
                + " type INTEGER, title TEXT, preview_icon TEXT, color_matrix TEXT, border_color INTEGER,"
                + " border_width REAL, typeface TEXT, text_style INTEGER, text_color INTEGER, shadow_type TEXT,"
                + " shadow_radius REAL, shadow_dx REAL, shadow_dy REAL, shadow_color INTEGER, sort INTEGER)");
    }

    /**
     * The built-in groups first, then the packs in the server's order.
     */
    public Map<Long, Group> getGroups() {
        // Starts from a copy so the static map stays unchanged. A stored row whose id equals a
        // built-in id would replace that entry's value but keep its position.
        Map<Long, Group> result = new LinkedHashMap<Long, Group>(builtInGroups);
        // Ordered by sort, which replacePacks sets to each pack's index in the server's list.
        Cursor c = db.query(TABLE_GROUPS, null, null, null, null, null, "sort");
        try {
            while (c.moveToNext()) {
                Group group = new Group();
                group.id = c.getLong(c.getColumnIndex("_id"));
                group.type = c.getInt(c.getColumnIndex("type"));
                group.title = c.getString(c.getColumnIndex("title"));
                group.name = c.getString(c.getColumnIndex("name"));
                group.previewIcon = c.getString(c.getColumnIndex("preview_icon"));
                // payed is stored as 0 or 1.
                group.payed = c.getInt(c.getColumnIndex("payed")) != 0;
                group.storeIcon = c.getString(c.getColumnIndex("store_icon"));
                group.previewCards = c.getString(c.getColumnIndex("preview_cards"));
                group.added = c.getLong(c.getColumnIndex("added"));
                result.put(group.id, group);
            }
        } finally {
            c.close();
        }
        return result;
    }

    public ArrayList<Effect> getEffects(Group group) {
        // Both built-in and stored items are filtered by class, so asking for effects of a frames
        // group gives an empty list.
        return getItems("group_id", group.id, Effect.class);
    }

    public ArrayList<Frame> getFrames(Group group) {
        return getItems("group_id", group.id, Frame.class);
    }

    /** Null for 0 (none) or an id no group has. */
    public Effect getEffect(int id) {
        // Matches _id in the built-in list and in the table. If a stored row shares a built-in id,
        // the built-in item comes first and is the one returned.
        return first(getItems("_id", id, Effect.class));
    }

    /** Null for 0 (none) or an id no group has. */
    public Frame getFrame(int id) {
        return first(getItems("_id", id, Frame.class));
    }

    private static <T> T first(List<T> items) {
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * A pack is new for a week after it first reached this device.
     */
    public boolean isNew(Context context, Group group) {
        // Built-in groups have added = 0 and are never new. A pack added 3 days ago gives
        // 259,200,000 < 604,800,000, so it is new.
        return group.added > 0 && System.currentTimeMillis() - group.added < NEW_PERIOD;
    }

    public List<Group> getPayedPacks() {
        List<Group> result = new ArrayList<Group>();
        // This also scans the built-in groups, whose payed is never set, so only stored packs can
        // match.
        for (Group group : getGroups().values()) {
            if (group.payed) {
                result.add(group);
            }
        }
        return result;
    }

    /**
     * True only when the pack's SKU (its id) is among those Inventory.save stored.
     */
    public boolean isPurchased(Context context, long id) {
        Set<String> owned = loadPurchasedSkus(context);
        // Ids are compared as decimal strings, so pack 42 matches "42". A null set (never saved)
        // means nothing is purchased.
        return owned != null && owned.contains(Long.toString(id));
    }

    /**
     * For Inventory.save: replaces the stored set with the owned SKUs of the verified purchases.
     */
    public static void savePurchasedSkus(Context context, Collection<String> skus) {
        SharedPreferences prefs = context.getSharedPreferences(PURCHASES_PREFS, Context.MODE_PRIVATE);
        // The SKUs are copied into a new HashSet before storing. An empty collection stores an
        // empty set, which loadPurchasedSkus returns instead of null.
        prefs.edit().putStringSet(OWNED_SKUS, new HashSet<String>(skus)).apply();
    }

    /**
     * The SKUs Inventory.save stored last, or null if it never saved.
     */
    public static Set<String> loadPurchasedSkus(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PURCHASES_PREFS, Context.MODE_PRIVATE);
        return prefs.getStringSet(OWNED_SKUS, null);
    }

    /**
     * Replaces all packs with those the server sent. A pack already known keeps its "added" time.
     */
    public void replacePacks(List<Group> groups, List<CardDecoration> items) {
        // Read before the delete below, because the delete erases the rows whose added times must
        // be carried over.
        Map<Long, Group> known = getGroups();
        // If anything throws before setTransactionSuccessful, endTransaction rolls back, and the
        // previous packs stay as they were.
        db.beginTransaction();
        try {
            db.delete(TABLE_GROUPS, null, null);
            db.delete(TABLE_ITEMS, null, null);
            long now = System.currentTimeMillis();
            for (int i = 0; i < groups.size(); i++) {
                Group group = groups.get(i);
                Group old = known.get(group.id);
                ContentValues cv = new ContentValues();
                cv.put("_id", group.id);
                cv.put("type", group.type);
                cv.put("title", group.title);
                cv.put("name", group.name);
                cv.put("preview_icon", group.previewIcon);
                cv.put("payed", group.payed ? 1 : 0);
                cv.put("store_icon", group.storeIcon);
                cv.put("preview_cards", group.previewCards);
                // A pack seen for the first time gets now. A known pack keeps its earlier time, so
                // a re-sync does not restart its week as "new".
                cv.put("added", old != null && old.added > 0 ? old.added : now);
                // The list index becomes sort, so getGroups returns packs in the server's order.
                cv.put("sort", i);
                db.insert(TABLE_GROUPS, null, cv);
            }
            for (int i = 0; i < items.size(); i++) {
                CardDecoration item = items.get(i);
                ContentValues cv = new ContentValues();
                cv.put("_id", item.id);
                cv.put("group_id", item.groupId);
                cv.put("title", item.title);
                cv.put("preview_icon", item.previewIcon);
                // sort counts across the whole flat item list, not per group. Ordering by it still
                // keeps each group's items in the order they were given.
                cv.put("sort", i);
                // Anything that is not an Effect is cast to Frame, so a plain CardDecoration here
                // throws and rolls the whole transaction back.
                if (item instanceof Effect) {
                    cv.put("type", Group.TYPE_EFFECTS);
                    StringBuilder matrix = new StringBuilder();
                    for (float value : ((Effect) item).colorMatrix) {
                        // Comma-joins the 20 floats with Float's string form, for example {1.0,
                        // 0.0} becomes "1.0,0.0". getItems splits this text and parses it back.
                        matrix.append(matrix.length() > 0 ? "," : "").append(value);
                    }
                    cv.put("color_matrix", matrix.toString());
                } else {
                    Frame frame = (Frame) item;
                    cv.put("type", Group.TYPE_FRAMES);
                    cv.put("border_color", frame.borderColor);
                    cv.put("border_width", frame.borderWidth);
                    cv.put("typeface", frame.typeface);
                    cv.put("text_style", frame.textStyle);
                    cv.put("text_color", frame.textColor);
                    // Stored as the enum constant's name so that getItems can read it back with
                    // valueOf; renaming a constant breaks rows already stored.
                    cv.put("shadow_type", frame.shadowType.name());
                    cv.put("shadow_radius", frame.textShadowRadius);
                    cv.put("shadow_dx", frame.textShadowOffsetX);
                    cv.put("shadow_dy", frame.textShadowOffsetY);
                    cv.put("shadow_color", frame.textShadowColor);
                }
                db.insert(TABLE_ITEMS, null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Where the sync service keeps a downloaded icon of the given URL.
     */
    public static File iconFile(Context context, String url) {
        // The file name depends only on the URL's hash in hex, so the same URL always maps to the
        // same file. A hash of 255, for example, gives "decorations/ff.png" under the app's files
        // directory.
        return new File(context.getFilesDir(), "decorations/" + Integer.toHexString(url.hashCode()) + ".png");
    }

    /**
     * Built-in items whose column ("_id" or "group_id") holds the value, then those of the
     * database.
     */
    private <T extends CardDecoration> ArrayList<T> getItems(String column, long value, Class<T> type) {
        ArrayList<T> result = new ArrayList<T>();
        for (CardDecoration item : builtInItems) {
            // Only "_id" and "group_id" are passed in. This check makes the built-in list mirror
            // the SQL filter below.
            if ((column.equals("_id") ? item.id : item.groupId) == value && type.isInstance(item)) {
                result.add(type.cast(item));
            }
        }
        // The column name is joined into the WHERE clause, while the value is bound as a
        // parameter.
        Cursor c = db.query(TABLE_ITEMS, null, column + "=?", new String[] {Long.toString(value)}, null, null, "sort");
        try {
            while (c.moveToNext()) {
                CardDecoration item;
                // The row's type column decides which class is built. Rows whose class does not
                // match the requested type are built anyway, then dropped by the isInstance check
                // below.
                if (c.getInt(c.getColumnIndex("type")) == Group.TYPE_EFFECTS) {
                    Effect effect = new Effect();
                    // Reverses the comma-joining done in replacePacks, so the array has as many
                    // floats as were stored.
                    String[] values = c.getString(c.getColumnIndex("color_matrix")).split(",");
                    effect.colorMatrix = new float[values.length];
                    for (int i = 0; i < values.length; i++) {
                        effect.colorMatrix[i] = Float.parseFloat(values[i]);
                    }
                    item = effect;
                } else {
                    Frame frame = new Frame();
                    frame.borderColor = c.getInt(c.getColumnIndex("border_color"));
                    frame.borderWidth = c.getFloat(c.getColumnIndex("border_width"));
                    frame.typeface = c.getString(c.getColumnIndex("typeface"));
                    frame.textStyle = c.getInt(c.getColumnIndex("text_style"));
                    frame.textColor = c.getInt(c.getColumnIndex("text_color"));
                    // valueOf needs the exact constant name that replacePacks wrote.
                    frame.shadowType = Frame.Shadow.valueOf(c.getString(c.getColumnIndex("shadow_type")));
                    frame.textShadowRadius = c.getFloat(c.getColumnIndex("shadow_radius"));
                    frame.textShadowOffsetX = c.getFloat(c.getColumnIndex("shadow_dx"));
                    frame.textShadowOffsetY = c.getFloat(c.getColumnIndex("shadow_dy"));
                    frame.textShadowColor = c.getInt(c.getColumnIndex("shadow_color"));
                    item = frame;
                }
                item.id = c.getInt(c.getColumnIndex("_id"));
                item.groupId = c.getLong(c.getColumnIndex("group_id"));
                item.title = c.getString(c.getColumnIndex("title"));
                item.previewIcon = c.getString(c.getColumnIndex("preview_icon"));
                if (type.isInstance(item)) {
                    result.add(type.cast(item));
                }
            }
        } finally {
            c.close();
        }
        return result;
    }

    private static Group group(long id, int type, String title, String icon) {
        Group group = new Group();
        group.id = id;
        group.type = type;
        group.title = title;
        group.name = title;
        // Built-in groups get a drawable name but no previewIcon, so Group.getPreviewIcon returns
        // null for them.
        group.previewIconIdString = icon;
        builtInGroups.put(id, group);
        return group;
    }

    /**
     * For example, range(851, 5) gives {851, 852, 853, 854, 855}.
     */
    private static int[] range(int first, int count) {
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = first + i;
        }
        return ids;
    }

    /**
     * Registers one group, then one Effect per id. Each Effect's six parameters are a linear step
     * from first by step.
     */
    private static void effects(long groupId, String title, String icon, int[] ids, float[] first, float[] step) {
        group(groupId, Group.TYPE_EFFECTS, title, icon);
        for (int k = 0; k < ids.length; k++) {
            float[] p = new float[6];
            for (int i = 0; i < 6; i++) {
                p[i] = first[i] + k * step[i];
            }
            ColorMatrix matrix = new ColorMatrix();
            // The steps run in a fixed order: saturation, then contrast and brightness, then
            // per-channel scale. postConcat applies each new matrix after the ones already
            // combined, so changing the order changes the colours.
            matrix.setSaturation(p[0]);
            // Contrast scales round mid-grey, then brightness is added.
            float offset = 128 * (1 - p[1]) + p[2];
            matrix.postConcat(new ColorMatrix(new float[] {
                    p[1], 0, 0, 0, offset,
                    0, p[1], 0, 0, offset,
                    0, 0, p[1], 0, offset,
                    0, 0, 0, 1, 0}));
            ColorMatrix tint = new ColorMatrix();
            // Scales red, green and blue by p3..p5 and leaves alpha unchanged.
            tint.setScale(p[3], p[4], p[5], 1);
            matrix.postConcat(tint);

            Effect effect = new Effect();
            effect.id = ids[k];
            effect.groupId = groupId;
            effect.colorMatrix = matrix.getArray();
            builtInItems.add(effect);
        }
    }

    private static void frame(Group group, int id, int borderColor, float borderWidth, String typeface, int textStyle,
            int textColor, Frame.Shadow shadowType, float shadowRadius, int shadowColor) {
        Frame frame = new Frame();
        frame.id = id;
        frame.groupId = group.id;
        frame.borderColor = borderColor;
        frame.borderWidth = borderWidth;
        frame.typeface = typeface;
        frame.textStyle = textStyle;
        frame.textColor = textColor;
        frame.shadowType = shadowType;
        frame.textShadowRadius = shadowRadius;
        // OUTER frames get a 1 dp downward shadow offset and others get 0. The horizontal offset
        // is left at 0.
        frame.textShadowOffsetY = shadowType == Frame.Shadow.OUTER ? 1 : 0;
        frame.textShadowColor = shadowColor;
        builtInItems.add(frame);
    }
}
