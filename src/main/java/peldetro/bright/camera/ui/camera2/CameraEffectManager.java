/*
 * Tracks the current effect within one of seven fixed decoration groups, and steps forward,
 * backward or randomly through that group's effects. It also exposes the group list to adapters.
 * The effect list is rebuilt from the decorations on every call, reordered for the first group and
 * cut for the second, and pos indexes into that rebuilt list. The last constructed instance is
 * kept for static access through getInstance.
 */
package peldetro.bright.camera.ui.camera2;

import peldetro.bright.camera.decorations.Decorations;
import peldetro.bright.camera.decorations.Effect;
import peldetro.bright.camera.decorations.Group;

import java.util.ArrayList;
import java.util.Random;

public class CameraEffectManager {
    private static CameraEffectManager instance;
    private Decorations decorations;
    private ArrayList<Group> effectGroups = new ArrayList<Group>();
    /**
     * -1 means no effect is chosen yet. initialize, setGroup and shuffle set a valid index, and
     * getEffect needs one.
     */
    private int pos = -1;
    private int group = 0;

    private Random randomizer;

    public CameraEffectManager(Decorations decorations) {
        this.decorations = decorations;
        effectGroups.add(decorations.getGroups().get(-8989l));
        effectGroups.add(decorations.getGroups().get(-9001l));
        effectGroups.add(decorations.getGroups().get(-85l));
        effectGroups.add(decorations.getGroups().get(-83l));
        effectGroups.add(decorations.getGroups().get(-84l));
        effectGroups.add(decorations.getGroups().get(-81l));
        effectGroups.add(decorations.getGroups().get(-82l));
        instance = this;
        randomizer = new Random();
    }

    public static CameraEffectManager getInstance() {
        return instance;
    }

    public int effectsCount() {
        return effects().size();
    }

    public boolean uninitialized() {
        return pos == -1;
    }

    public void initialize() {
        shuffle();
    }

    public int getEffect() {
        ArrayList<Effect> effects = effects();
        return effects.get(pos).id;
    }

    private ArrayList<Effect> rearrange(int group, ArrayList<Effect> effects) {
        if (group == 0) {
            // Fixed order of effect ids for the first group
            ArrayList<Effect> r = new ArrayList<Effect>();
            int[] order = {26, 24, 27, 31, 25, 32, 36, 70, 73, 74, 75, 76, 77, 78, 79};
            // Ids not found in the group are skipped, so the result holds at most 15 entries.
            for (int i: order) {
                for (Effect e: effects) {
                    if (e.id == i) {
                        r.add(e);
                        break;
                    }
                }
            }
            return r;
        } else if (group == 1) {
            // Only the first 15 effects of the second group
            return new ArrayList<Effect>(effects.subList(0, 15));
        } else {
            return effects;
        }
    }

    public void nextEffect() {
        ArrayList<Effect> effects = effects();
        // Wraps to the start: with 15 effects, pos 14 becomes 0, and the unset -1 also becomes 0.
        pos = (pos + 1) % effects.size();
    }

    private ArrayList<Effect> effects() {
        return rearrange(group, decorations.getEffects(effectGroups.get(group)));
    }

    public int getPosition() {
        return pos;
    }

    public void prevEffect() {
        ArrayList<Effect> effects = effects();
        // Adding the size keeps the operand non-negative: with 15 effects, pos 0 gives (15 + 0 -
        // 1) % 15 = 14.
        pos = (effects.size() + pos - 1) % effects.size();
    }

    public void setGroup(int group) {
        this.group = group;
        // Picks a new random position so pos is valid for the new group's list.
        initialize();
    }

    public int getCurrentGroup() {
        return group;
    }

    public int groupCount() {
        return effectGroups.size();
    }

    public Group getGroup(int p) {
        return effectGroups.get(p);
    }

    public void shuffle() {
        ArrayList<Effect> effects = effects();
        pos = randomizer.nextInt(effects.size());
    }
}
