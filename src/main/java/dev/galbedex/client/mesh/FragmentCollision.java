/*
 * Moves a fragment, represented by several boxes, against a list of collision shapes one axis at a
 * time. The vertical axis is resolved first. The larger horizontal component goes next, and the
 * other horizontal axis goes last. Each later sweep starts from the boxes shifted by the distances
 * already allowed. For every axis the result records the allowed distance and, when something
 * blocked the motion, the averaged point where the blocking happened.
 */
package dev.galbedex.client.mesh;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_259;
import net.minecraft.class_265;

/** Swept convex-proxy collision against voxel collision, with independent axis response. */
@Environment(EnvType.CLIENT)
public final class FragmentCollision {
    private static final double EPSILON = 1.0E-7;
    private FragmentCollision() {}

    /**
     * All proxies share one offset, so the fragment moves as a single rigid body and the most
     * restrictive proxy decides each axis.
     */
    public static Movement sweep(List<class_238> proxies, class_243 requested, List<class_265> obstacles) {
        // With no obstacles the requested motion passes through unchanged and all contact points
        // are null.
        if (obstacles.isEmpty()) return new Movement(requested, null, null, null);

        AxisContact y = sweepAxis(proxies, obstacles, class_2350.class_2351.field_11052, class_243.field_1353, requested.field_1351);
        class_243 offset = new class_243(0.0, y.distance, 0.0);
        AxisContact x;
        AxisContact z;
        // Ties go to the branch that sweeps x before z.
        if (Math.abs(requested.field_1352) < Math.abs(requested.field_1350)) {
            z = sweepAxis(proxies, obstacles, class_2350.class_2351.field_11051, offset, requested.field_1350);
            x = sweepAxis(proxies, obstacles, class_2350.class_2351.field_11048, offset.method_1031(0.0, 0.0, z.distance), requested.field_1352);
        } else {
            x = sweepAxis(proxies, obstacles, class_2350.class_2351.field_11048, offset, requested.field_1352);
            z = sweepAxis(proxies, obstacles, class_2350.class_2351.field_11051, offset.method_1031(x.distance, 0.0, 0.0), requested.field_1350);
        }
        return new Movement(
            new class_243(x.distance, y.distance, z.distance), x.point, y.point, z.point);
    }

    /**
     * Returns the smallest allowed distance among all proxies. The contact point is the mean of
     * the face samples from every proxy that was clipped to exactly that distance. With no
     * proxies, or with motion below EPSILON, the request comes back unchanged with no contact.
     */
    private static AxisContact sweepAxis(
        List<class_238> proxies, List<class_265> obstacles, class_2350.class_2351 axis, class_243 offset, double requested) {
        if (Math.abs(requested) < EPSILON) return new AxisContact(requested, null);
        double limited = requested;
        class_243 contact = class_243.field_1353;
        int contacts = 0;
        for (class_238 proxy : proxies) {
            class_238 moved = proxy.method_997(offset);
            // This is the distance each proxy may travel along the axis before the obstacles stop
            // it.
            double available = class_259.method_1085(axis, moved, obstacles, requested);
            // A strictly tighter limit throws away the samples gathered for the looser one.
            // Example: a request of 0.5 with proxies allowing 0.3, 0.3 and then 0.1 keeps only the
            // third proxy's sample.
            if (Math.abs(available) < Math.abs(limited) - EPSILON) {
                limited = available;
                contact = class_243.field_1353;
                contacts = 0;
            }
            // Proxies that moved freely, or that stopped short of the current limit, add no
            // sample.
            if (Math.abs(requested - available) <= EPSILON
                || Math.abs(available - limited) > EPSILON) continue;
            class_243 center = moved.method_1005();
            // The sample sits on the leading face: the minimum side when moving negatively, the
            // maximum side otherwise, shifted by the allowed distance.
            double edge = requested < 0.0 ? moved.method_1001(axis) : moved.method_990(axis);
            edge += available;
            class_243 sample = switch (axis) {
                case field_11048 -> new class_243(edge, center.field_1351, center.field_1350);
                case field_11052 -> new class_243(center.field_1352, edge, center.field_1350);
                case field_11051 -> new class_243(center.field_1352, center.field_1351, edge);
            };
            contact = contact.method_1019(sample);
            contacts++;
        }
        // Summed samples are divided by the count. A null point means nothing on this axis was
        // blocked.
        return new AxisContact(limited, contacts == 0 ? null : contact.method_1021(1.0 / contacts));
    }

    /**
     * The distance holds each axis's allowed motion. Each contact is null when its axis was
     * unobstructed.
     */
    @Environment(EnvType.CLIENT)
    public record Movement(class_243 distance, class_243 xContact, class_243 yContact, class_243 zContact) {}

    /**
     * This is the result of one axis sweep: the allowed distance and the averaged contact, or
     * null.
     */
    @Environment(EnvType.CLIENT)
    private record AxisContact(double distance, class_243 point) {}
}
