// Stand-in for Minecraft's position argument (the game is not available here): x y z, each absolute or ~relative
// to the source's position.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public final class Vec3Argument implements ArgumentType<Vec3Argument.Coordinates> {
    public record Coordinates(boolean[] relative, double[] values) {
        Vec3 resolve(Vec3 origin) {
            double[] base = {origin.f_82479_, origin.f_82480_, origin.f_82481_};
            double[] result = new double[3];
            for (int axis = 0; axis < 3; axis++) {
                // Minecraft's position argument centres whole absolute x and z on the block, so 10
                // becomes 10.5; this stub adds nothing.
                result[axis] = (relative[axis] ? base[axis] : 0) + values[axis];
            }
            return new Vec3(result[0], result[1], result[2]);
        }
    }

    private Vec3Argument() {
    }

    public static Vec3Argument m_120841_() {
        return new Vec3Argument();
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        boolean[] relative = new boolean[3];
        double[] values = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            if (axis > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    throw new CommandSyntaxException("Incomplete (expected 3 coordinates)");
                }
                reader.skip();
            }
            // Minecraft also accepts ^ local coordinates; this stub knows only ~.
            relative[axis] = reader.canRead() && reader.peek() == '~';
            if (relative[axis]) {
                reader.skip();
            }
            boolean number = reader.canRead() && reader.peek() != ' ';
            values[axis] = number ? reader.readDouble() : 0;
            if (!number && !relative[axis]) {
                throw new CommandSyntaxException("Expected a coordinate");
            }
        }
        return new Coordinates(relative, values);
    }

    public static Vec3 m_120844_(CommandContext<CommandSourceStack> context, String argument) {
        return context.getArgument(argument, Coordinates.class).resolve(context.getSource().m_81371_());
    }
}
