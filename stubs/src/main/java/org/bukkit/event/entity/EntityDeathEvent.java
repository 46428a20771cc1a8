// Stand-in for the Bukkit API: only what XPickup calls.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;

public class EntityDeathEvent {

    private final LivingEntity entity;
    private final List<ItemStack> drops;

    /** drops: what the entity leaves on the ground once the event is over; listeners may change it. */
    public EntityDeathEvent(LivingEntity entity, List<ItemStack> drops) {
        this.entity = entity;
        this.drops = drops;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public List<ItemStack> getDrops() {
        return drops;
    }
}
