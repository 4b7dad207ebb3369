// Stand-in for the game's PoseStack: a stack of translations.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.minecraft.world.phys.Vec3;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>(List.of(new Pose(0, 0, 0)));

    public void pushPose() { poses.push(last()); }
    public void popPose() { poses.pop(); }
    public Pose last() { return poses.peek(); }

    public void translate(double x, double y, double z) {
        Pose pose = poses.pop();
        poses.push(new Pose(pose.x + x, pose.y + y, pose.z + z));
    }

    public record Pose(double x, double y, double z) {
        /** Where a point given in this pose lands. */
        public Vec3 transform(float px, float py, float pz) { return new Vec3(x + px, y + py, z + pz); }
    }
}
