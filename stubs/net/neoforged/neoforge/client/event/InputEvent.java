// Stand-in for NeoForge's InputEvent, written from this mod's calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.world.InteractionHand;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted on the game bus for raw keyboard and mouse input. Actions are GLFW_PRESS, GLFW_RELEASE or GLFW_REPEAT. */
public abstract class InputEvent extends Event {
    protected InputEvent() {
    }

    /** A keyboard key went down, up or repeated. */
    public static class Key extends InputEvent {
        private final KeyEvent keyEvent;
        private final int action;

        public Key(KeyEvent keyEvent, int action) {
            this.keyEvent = keyEvent;
            this.action = action;
        }

        public KeyEvent getKeyEvent() {
            return keyEvent;
        }

        public int getAction() {
            return action;
        }
    }

    /** A mouse button went down or up. */
    public abstract static class MouseButton extends InputEvent {
        private final MouseButtonInfo info;
        private final int action;

        protected MouseButton(MouseButtonInfo info, int action) {
            this.info = info;
            this.action = action;
        }

        public MouseButtonInfo getMouseButtonInfo() {
            return info;
        }

        public int getAction() {
            return action;
        }

        /** Before the game handles the button; cancelling stops it. */
        public static class Pre extends MouseButton implements ICancellableEvent {
            public Pre(MouseButtonInfo info, int action) {
                super(info, action);
            }
        }
    }

    /**
     * The attack, use or pick-block mapping is about to act; cancelling stops the action, and the swing flag says
     * whether the arm still swings.
     */
    public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
        /** 0 for attack, 1 for use, 2 for pick block. */
        private final int button;
        /**
         * NeoForge's class also offers getHand, getKeyMapping and isPickBlock; this stub stores
         * hand and mapping but exposes neither.
         */
        private final KeyMapping keyMapping;
        private final InteractionHand hand;
        private boolean swingHand = true;

        public InteractionKeyMappingTriggered(int button, KeyMapping keyMapping, InteractionHand hand) {
            this.button = button;
            this.keyMapping = keyMapping;
            this.hand = hand;
        }

        public boolean isAttack() {
            return button == 0;
        }

        public boolean isUseItem() {
            return button == 1;
        }

        public void setSwingHand(boolean swingHand) {
            this.swingHand = swingHand;
        }

        public boolean shouldSwingHand() {
            return swingHand;
        }
    }
}
