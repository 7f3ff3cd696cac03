// Stand-in for Minecraft's entity (the game is not available here): position, rotation, tags, flags, NBT and
// synched data of one thing in a level.
package net.minecraft.world.entity;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    public enum RemovalReason { KILLED, DISCARDED }

    private final EntityType<?> type;
    protected Level level;
    private final int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot, yHeadRot;
    private Vec3 deltaMovement = new Vec3(0, 0, 0);
    public boolean f_19864_;
    public int f_19797_;
    public int f_19802_;
    private final Set<String> tags = new LinkedHashSet<>();
    private CompoundTag persistentData = new CompoundTag();
    private final SynchedEntityData entityData = new SynchedEntityData();
    private Component customName;
    private boolean customNameVisible, silent, noGravity, invulnerable, removed;
    private Pose pose = Pose.STANDING;
    private Entity vehicle;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        entityData.set(0, EntityDataSerializers.f_135027_, (byte) 0);
        entityData.m_135378_();
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public int m_19879_() {
        return id;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public void m_20084_(UUID uuid) {
        this.uuid = uuid;
    }

    public Level m_9236_() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public MinecraftServer m_20194_() {
        return level == null ? null : level.m_7654_();
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274561_(x, y, z);
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146922_(float yaw) {
        yRot = yaw;
    }

    public float m_6080_() {
        return yHeadRot;
    }

    public void m_5616_(float yaw) {
        yHeadRot = yaw;
    }

    public void m_5618_(float yaw) {
        yRot = yaw;
    }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_6021_(double x, double y, double z) {
        m_6034_(x, y, z);
    }

    public void m_7678_(double x, double y, double z, float yaw, float pitch) {
        m_6034_(x, y, z);
        yRot = yaw;
        yHeadRot = yaw;
        xRot = pitch;
    }

    public AABB m_20191_() {
        // Every entity gets this 0.6-wide box here, 1.8 blocks high unless overridden, where the
        // game sizes it from the entity type.
        return new AABB(x - 0.3, y, z - 0.3, x + 0.3, y + m_20206_(), z + 0.3);
    }

    public float m_20206_() {
        return 1.8F;
    }

    public double m_6048_() {
        return m_20206_() * 0.75;
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20334_(double x, double y, double z) {
        deltaMovement = new Vec3(x, y, z);
    }

    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_20280_(Entity other) {
        return m_20275_(other.x, other.y, other.z);
    }

    public Set<String> m_19880_() {
        return tags;
    }

    public boolean m_20049_(String tag) {
        // No cap applies here, while the game refuses tags past 1024.
        return tags.add(tag);
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public SynchedEntityData m_20088_() {
        return entityData;
    }

    public Component m_7755_() {
        // Without a custom name this gives the type's capitalised id as literal text, where the
        // game gives the translated type name.
        return customName != null ? customName : Component.m_237113_(type.m_20675_());
    }

    public Component m_5446_() {
        // The plain name here, while the game's display name adds team formatting and a hover
        // event.
        return m_7755_();
    }

    public Component m_7770_() {
        return customName;
    }

    public void m_6593_(Component name) {
        customName = name;
    }

    public void m_20340_(boolean visible) {
        customNameVisible = visible;
    }

    public void m_20225_(boolean silent) {
        this.silent = silent;
    }

    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void m_20331_(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean m_20147_() {
        return invulnerable;
    }

    public void m_6842_(boolean invisible) {
        setSharedFlag(0x20, invisible);
    }

    private void setSharedFlag(int bit, boolean on) {
        byte flags = entityData.get(0);
        entityData.set(0, EntityDataSerializers.f_135027_, (byte) (on ? flags | bit : flags & ~bit));
    }

    public Pose m_20089_() {
        return pose;
    }

    public void m_20124_(Pose pose) {
        this.pose = pose;
    }

    public Entity m_20202_() {
        return vehicle;
    }

    public boolean m_7998_(Entity vehicle, boolean force) {
        // Riding always succeeds here and the vehicle is not told of its passenger, unlike the
        // game, which can refuse.
        m_8127_();
        this.vehicle = vehicle;
        m_6034_(vehicle.x, vehicle.y + vehicle.m_6048_(), vehicle.z);
        return true;
    }

    public void m_8127_() {
        vehicle = null;
    }

    public boolean m_6084_() {
        return !removed;
    }

    public boolean m_213877_() {
        return removed;
    }

    public void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }

    public void m_142687_(RemovalReason reason) {
        if (!removed) {
            removed = true;
            if (level != null) {
                level.removeEntity(this);
            }
        }
    }

    public void tick() {
        f_19797_++;
        if (vehicle != null && !vehicle.m_6084_()) {
            vehicle = null;
        }
        if (vehicle != null) {
            m_6034_(vehicle.x, vehicle.y + vehicle.m_6048_(), vehicle.z);
        }
        if (!noGravity && vehicle == null && level != null && (deltaMovement.f_82479_ != 0 || deltaMovement.f_82481_ != 0)) {
            m_6034_(x + deltaMovement.f_82479_, y, z + deltaMovement.f_82481_);
        }
    }

    public CommandSourceStack m_20203_() {
        MinecraftServer server = m_20194_();
        CommandSource output = this instanceof net.minecraft.server.level.ServerPlayer player ? player::m_213846_ : server;
        int permission = this instanceof net.minecraft.world.entity.player.Player player ? server.m_129944_(player.m_36316_()) : 0;
        return new CommandSourceStack(output, this, m_20182_(), (net.minecraft.server.level.ServerLevel) level, permission,
                m_7755_().getString(), server);
    }

    public CompoundTag m_20240_(CompoundTag tag) {
        // Position and rotation go under separate X, Y, Z, Yaw and Pitch keys here, where the game
        // writes Pos and Rotation lists plus fields such as Motion.
        tag.m_128347_("X", x);
        tag.m_128347_("Y", y);
        tag.m_128347_("Z", z);
        tag.m_128350_("Yaw", yRot);
        tag.m_128350_("Pitch", xRot);
        tag.m_128362_("UUID", uuid);
        ListTag tagList = new ListTag();
        tags.forEach(value -> tagList.add(StringTag.m_129297_(value)));
        tag.m_128365_("Tags", tagList);
        if (customName != null) {
            tag.m_128359_("CustomName", Component.Serializer.m_130703_(customName));
        }
        tag.m_128379_("CustomNameVisible", customNameVisible);
        tag.m_128379_("Silent", silent);
        tag.m_128379_("NoGravity", noGravity);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128365_("ForgeData", persistentData.m_6426_());
        return tag;
    }

    public void m_20258_(CompoundTag tag) {
        m_6034_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"));
        yRot = tag.m_128457_("Yaw");
        xRot = tag.m_128457_("Pitch");
        if (tag.m_128441_("UUID")) {
            uuid = tag.m_128342_("UUID");
        }
        tags.clear();
        ListTag tagList = tag.m_128437_("Tags", 8);
        for (int i = 0; i < tagList.size(); i++) {
            tags.add(tagList.m_128778_(i));
        }
        customName = tag.m_128425_("CustomName", 8) ? Component.Serializer.m_130701_(tag.m_128461_("CustomName")) : null;
        customNameVisible = tag.m_128471_("CustomNameVisible");
        silent = tag.m_128471_("Silent");
        noGravity = tag.m_128471_("NoGravity");
        invulnerable = tag.m_128471_("Invulnerable");
        persistentData = tag.m_128469_("ForgeData").m_6426_();
    }
}
