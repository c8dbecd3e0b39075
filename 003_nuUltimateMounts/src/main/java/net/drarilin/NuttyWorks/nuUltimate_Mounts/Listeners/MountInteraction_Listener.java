/*
 * Bukkit event handlers that guard and drive player-owned tamed mounts. They gate inventory access
 * and riding, run player-to-player sales and two-click region purchases of wild animals, track
 * damage and death, and re-bind records as chunks load and unload. Each handler finds an owned
 * entity's record through getPlayerMount(owner UUID, entity UUID) and does nothing when no record
 * exists. The record is the shared state: opening an inventory takes a per-player lock and reloads
 * items from the saved array, closing copies them back and releases the lock, and riding, chunk
 * loading and death read the same array. Damage handlers route through processDamage, which calls
 * processKill on a lethal hit before the death event clears drops.
 */
package net.drarilin.NuttyWorks.nuUltimate_Mounts.Listeners;

import java.util.Date;
import java.util.UUID;
import java.util.logging.Level;

import net.drarilin.NuttyWorks.nuUltimate_Mounts.API.MountAdded;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.API.MountDespawned;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.API.MountDespawned.DespawnedReason;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.NuUltimateMounts;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.Storage.Messages_Manager.Errors;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.Storage.Messages_Manager.General;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.Storage.Mount_Configuration;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.Storage.Mount_Configuration.StatusFlag;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Horse;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Tameable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.vehicle.VehicleEnterEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.inventory.HorseInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * The class has no fields. Shared state lives in the plugin singleton (mount entity types, the
 * LastClicks map, the optional WorldGuard and Vault hooks) and in each mount's configuration
 * record, so every handler sees the same data.
 */
public class MountInteraction_Listener implements Listener {

	/*
	 * Do some checks when players open a mount inventory.
	 */
	@EventHandler(priority = EventPriority.NORMAL)
	void onInventoryOpen(InventoryOpenEvent event) {
		// A cancelled open is only logged. Every check below assumes the open is still going
		// ahead.
		if (event.isCancelled()) {
			NuUltimateMounts.Instance.getMessagesManager().debugMessage(Level.FINER,
					"MountInteraction_Listener.onInventoryOpen(" + event.getPlayer() + ")|" + event.getInventory().getHolder());
			return;
		}

		// Only horse-style inventories whose holder is an owned Horse are handled. Any other
		// inventory opens untouched.
		if (!(event.getInventory() instanceof HorseInventory)) {
			return;
		}

		if (event.getInventory().getHolder() instanceof Horse) {
			Horse interactedHorse = (Horse) event.getInventory().getHolder();

			if (interactedHorse.getOwner() != null) {

				Mount_Configuration mountConfig = NuUltimateMounts.Instance.getMountManager().getPlayerMount(interactedHorse.getOwner().getUniqueId(), interactedHorse.getUniqueId());
				// An owned horse with no record is refused, so a tamed animal that is not managed
				// by the plugin cannot be opened here.
				if (mountConfig == null) {
					NuUltimateMounts.Instance.getMessagesManager().debugMessage(Level.INFO,
							"MountInteraction_Listener.onInventoryOpen(" + event.getPlayer() + ")|" + event.getInventory().getHolder().toString() + "|NoMountConfig");
					NuUltimateMounts.Instance.getMessagesManager().sendMessage(event.getPlayer(), General.mount_noinvaccess, mountConfig);
					event.setCancelled(true);
					return;
				}

				// A non-owner needs both mountAllowOthers and a place in mountUsers, and a null
				// user list counts as empty. Example: allowOthers true with users [A] lets A in
				// and refuses B.
				if (!mountConfig.getOwnerUUID().equals(event.getPlayer().getUniqueId())) {
					if (!mountConfig.mountAllowOthers) {
						NuUltimateMounts.Instance.getMessagesManager().debugMessage(Level.INFO,
								"MountInteraction_Listener.onInventoryOpen(" + event.getPlayer() + ")|" + event.getInventory().getHolder().toString() + "|NoAccess-mountAllowOthers");
						NuUltimateMounts.Instance.getMessagesManager().sendMessage(event.getPlayer(), General.mount_noinvaccess, mountConfig);
						event.setCancelled(true);
						return;
					} else {
						if ((mountConfig.mountUsers == null) || (!mountConfig.mountUsers.contains(event.getPlayer().getUniqueId()))) {
							NuUltimateMounts.Instance.getMessagesManager().debugMessage(Level.INFO,
									"MountInteraction_Listener.onInventoryOpen(" + event.getPlayer() + ")|" + event.getInventory().getHolder().toString() + "|NoAccess-NotInUserList");
							NuUltimateMounts.Instance.getMessagesManager().sendMessage(event.getPlayer(), General.mount_noinvaccess, mountConfig);
							event.setCancelled(true);
							return;
						}
					}
				}

				// The region test uses the opening player's location, not the horse's.
				if (!mountConfig.canAccessInv(event.getPlayer().getLocation())) {
					NuUltimateMounts.Instance.getMessagesManager().sendMessage(event.getPlayer(), General.mount_regionnoinv, mountConfig);
					event.setCancelled(true);
					return;
				}

				// inventoryInUse acts as a lock held by one player from open to close. The holder
				// may reopen, and anyone else is refused until onInventoryClose clears it.
				if (mountConfig.inventoryInUse != null) {
					if (!mountConfig.inventoryInUse.equals(event.getPlayer().getUniqueId())) {
						NuUltimateMounts.Instance.getMessagesManager().sendMessage(event.getPlayer(), General.mount_invinuse, mountConfig);
						event.setCancelled(true);
						return;
					}
				}

				Inventory oInv = event.getInventory();

				// On the first open there is no saved copy, so the live contents become the saved
				// state. After that, the saved array wins over whatever the entity holds.
				if (mountConfig.mountInventory == null) {
					mountConfig.mountInventory = oInv.getContents();
				}

				// Clearing and then writing every slot from the saved array makes all viewers see
				// the same items, whatever happened to the live entity between opens. One saved
				// entry is read per slot of the open inventory.
				oInv.clear();
				for (int nSlot = 0; nSlot < oInv.getSize(); nSlot++) {
					oInv.setItem(nSlot, mountConfig.mountInventory[nSlot]);
				}
				// The lock is taken last, so a refused open never holds it.
				mountConfig.inventoryInUse = event.getPlayer().getUniqueId();

			}
		}

	}

	/*
	 * Save the Mount Inventory so players can take it/share it
	 */
	@EventHandler
	public void onInventoryClose(InventoryCloseEvent event) {
		// Runs for every close and repeats the open checks only far enough to find the record.
		if (!(event.getInventory() instanceof HorseInventory)) {
			return;
		}
		if (event.getInventory().getHolder() instanceof Horse) {
			Horse interactedHorse = (Horse) event.getInventory().getHolder();

			if (interactedHorse.getOwner() != null) {

				Mount_Configuration mountConfig = NuUltimateMounts.Instance.getMountManager().getPlayerMount(interactedHorse.getOwner().getUniqueId(), interactedHorse.getUniqueId());
				if (mountConfig == null) {
					return;
				}

				// A fresh 37-entry array replaces the old one, and entries past the inventory's
				// size stay null. Slot 0 and slot 1 are the ones that onVehicleEnter, onChunkLoad
				// and the saddle and armor death drops read.
				mountConfig.mountInventory = new ItemStack[37];
				Inventory oInv = event.getInventory();
				for (int nSlot = 0; nSlot < oInv.getSize(); nSlot++) {
					mountConfig.mountInventory[nSlot] = oInv.getItem(nSlot);
				}

				// Releasing the lock lets the next player open the inventory.
				mountConfig.inventoryInUse = null;

			}

		}
	}

	/*
	 * Attempt to acquire a new mount from the world
	 */
	@EventHandler(priority = EventPriority.LOWEST)
	public void onPlayerInteractEntity(PlayerInteractEntityEvent event) {
		// This runs at LOWEST priority, so its cancellations and LastClicks updates come before
		// later handlers. An already cancelled click is left alone.
		if (event.isCancelled()) {
			return;
		}
		if (event.getRightClicked() == null) {
			return;
		}
		
		//Filter to see if this is a mount we are using.
		if (!NuUltimateMounts.Instance.mountEntities.contains(event.getRightClicked().getType())) {
			return;
		}

		//Needs to be tameable, if not its not a mount to us.
		if (!(event.getRightClicked() instanceof Tameable)) {
			return;
		}

		// Check for existing mount
		if (((Tameable) event.getRightClicked()).getOwner() != null) {
			UUID mountOwner = ((Tameable) event.getRightClicked()).getOwner().getUniqueId();
			UUID mountID = event.getRightClicked().getUniqueId();

			// Owned animals split three ways: the clicker's own mount, another player's mount that
			// is on sale, and anything else, which falls through with the event untouched.
			Mount_Configuration mountConfig = NuUltimateMounts.Instance.getMountManager().getPlayerMount(mountOwner, mountID);

			// Deal with owner issues
			if ((mountConfig != null) && (mountConfig.getOwnerUUID() != null) && (mountConfig.getOwnerUUID().equals(event.getPlayer().getUniqueId()))) {

				// The owner's click records who clicked and where the mount stands. Sneaking then
				// returns without the ride check and without cancelling the event.
				mountConfig.lastInteract = event.getPlayer();
				mountConfig.lastLocation = event.getRightClicked().getLocation();
				if (event.getPlayer().isSneaking()) {
					return;
				}
				// The ride test uses the owner's location, and failing it cancels the click.
				if (!mountConfig.canRide(event.getPlayer().getLocation())) {
					NuUltimateMounts.Instance.getMessagesManager().sendMessage(event.getPlayer(), General.mount_noride, mountConfig);
					event.setCancelled(true);
					return;
				}
				
			} else {

				// Deal with mounts for sale

				if ((mountConfig != null) && (mountConfig.mountSaleAmount != null) && (mountConfig.mountSaleAmount > 0)) {
					// Checks run in a fixed order, and each failure cancels the click with its own
					// message: base use permission, the mount's permission list, WorldGuard sale
					// region, mount limit, then funds.
					if (!event.getPlayer().hasPermission(NuUltimateMounts.Instance.permissionBase + "use")) {
						NuUltimateMounts.Instance.getMessagesManager().sendMessage(event.getPlayer(), Errors.no_permissions, mountConfig);
						event.setCancelled(true);
						return;
					}

					mountConfig.lastInteract = event.getPlayer();

					// An empty permission list lets anyone buy, as for region purchases.
					if ((mountConfig.mountPermissions != null) && (mountConfig.mountPermissions.size() > 0)) {
						// Holding any one listed permission is enough. The loop keeps going after
						// a match, but the result is the same.
						Boolean bHasPerm = false;
						for (String perm : mountConfig.mountPermissions) {
							if (event.getPlayer().hasPermission(perm)) {
								bHasPerm = true;
							}
						}
						if (!bHasPerm) {
							NuUltimateMounts.Instance.getMessagesManager().sendMessage(event.getPlayer(), General.mount_buynoperm, mountConfig);
							event.setCancelled(true);
							return;
						}
					}

					// Without WorldGuard loaded, the region test is skipped and every location
					// allows a sale.
					if ((NuUltimateMounts.Instance.wgPlugin != null) && (!NuUltimateMounts.Instance.wgPlugin.allowedToSell(event.getRightClicked().getLocation()))) {
						NuUltimateMounts.Instance.getMessagesManager().sendMessage(event.getPlayer(), General.mount_nosellhere, mountConfig);
						event.setCancelled(true);
						return;
					}

					// Is the user at their mount limit?
					if (NuUltimateMounts.Instance.getMountManager().playerAtMountLimit(event.getPlayer().getUniqueId())) {
						NuUltimateMounts.Instance.getMessagesManager().sendMessage(event.getPlayer(), General.mount_tomany, mountConfig);
						event.setCancelled(true);
						return;
					}

					// Does the user have enough funds?
					if ( (NuUltimateMounts.Instance.vaultPlugin != null) && (NuUltimateMounts.Instance.vaultPlugin.vaultEconomy.getBalance(event.getPlayer()) < mountConfig.mountSaleAmount)) {
						NuUltimateMounts.Instance.getMessagesManager().sendMessage(event.getPlayer(), General.mount_nocash, mountConfig);
						event.setCancelled(true);
						return;
					}

					// Tell the seller, online or offline.
					Player ownerPlayer = Bukkit.getServer().getPlayer(mountConfig.getOwnerUUID());
					mountConfig.lastInteract = event.getPlayer();
					if (ownerPlayer == null) {
						NuUltimateMounts.Instance.getMessagesManager().sendMessage(mountOwner, General.mount_sold, mountConfig);
					} else {
						NuUltimateMounts.Instance.getMessagesManager().sendMessage(ownerPlayer, General.mount_sold, mountConfig);
					}
					
					if (NuUltimateMounts.Instance.vaultPlugin != null) {
						// Withdraw and deposit both use mountSaleAmount, which is zeroed only
						// further down. The seller is paid as an offline player, so the deposit
						// happens whether they are online or not. Example: a price of 250.0 moves
						// 250.0 from buyer to seller.
						NuUltimateMounts.Instance.vaultPlugin.vaultEconomy.withdrawPlayer(event.getPlayer(), mountConfig.mountSaleAmount);
						NuUltimateMounts.Instance.vaultPlugin.vaultEconomy.depositPlayer(Bukkit.getServer().getOfflinePlayer(mountConfig.getOwnerUUID()), mountConfig.mountSaleAmount);
						NuUltimateMounts.Instance.getMessagesManager().sendMessage(event.getPlayer(), General.mount_purchased, mountConfig);
					} else {
						NuUltimateMounts.Instance.getMessagesManager().sendMessage(event.getPlayer(), General.mount_noconomy_aquire, mountConfig);
					}

					// ==============================
					// == Persistant Storage ==
					// ==============================
					mountConfig.lastAction = new Date();
					// The price is copied before it is zeroed. A sale amount of 0.0 fails the sale
					// test above, so the mount stops being offered.
					mountConfig.mountPurchasedAmount = mountConfig.mountSaleAmount;
					mountConfig.mountSaleAmount = 0.0;

					// Hand the mount over to the buyer
					NuUltimateMounts.Instance.getMountManager().switchMountOwner(mountConfig.getOwnerUUID(), mountConfig, event.getPlayer().getUniqueId());

					// Get the current spawn location, and then remove the entity from the world.
					Location curLocation = event.getRightClicked().getLocation();
					// The old entity still carries the seller as tamer. It is removed and a new
					// one is spawned from the record, now filed under the buyer, at the same spot.
					event.getRightClicked().remove();
					event.setCancelled(true); // Dont allow interaction w/the old mount anymore.

					// Respawn the mount at the same location.
					mountConfig.SpawnMount(curLocation);

					//Throw the 3rd party event.
					MountAdded newMountEvent = new MountAdded(mountConfig, event.getPlayer(), MountAdded.ObtainMethod.PLAYERPURCHASE);
					// MountAdded listeners hear of the sale only after the respawn.
					Bukkit.getServer().getPluginManager().callEvent(newMountEvent);

				}
			}
		} else {
			//Wild mount without an owner.

			//Permissions check first!
			if (!event.getPlayer().hasPermission(NuUltimateMounts.Instance.permissionBase + "use")) {
				// Wild animals need the base use permission before anything else, including the
				// price preview.
				NuUltimateMounts.Instance.getMessagesManager().sendMessage(event.getPlayer(), Errors.no_permissions, null);
				event.setCancelled(true);
				return;
			}
			
			//Region purchases need WorldGuard.
			if (NuUltimateMounts.Instance.wgPlugin == null) { return; }
			
			// Find the package defined for this region.
			String definedPackage = NuUltimateMounts.Instance.wgPlugin.getPackageName(event.getRightClicked().getLocation());
			// The package comes from the WorldGuard region at the animal's location. An empty name
			// means no region defines one, and the click ends with a plain message and no cancel.
			if ("".equals(definedPackage)) { 
				NuUltimateMounts.Instance.getMessagesManager().sendMessage(event.getPlayer(), "no regions"); 
				return; 
			}

			//Do they have permission for this region?
			Mount_Configuration mountDefaults = NuUltimateMounts.Instance.getMountManager().getEntityMountConfig(event.getRightClicked(), event.getPlayer(), definedPackage);
			// getEntityMountConfig supplies the region's defaults (price, permissions) for this
			// entity and player. The stored record comes later from convertEntityToMountConfig.
			mountDefaults.lastInteract = event.getPlayer();

			// The same any-of rule as the sale branch applies, so a null or empty list lets every
			// player with the base permission buy.
			if ((mountDefaults.mountPermissions != null) && (mountDefaults.mountPermissions.size() > 0)){
				Boolean bHasPerm = false;
				for (String perm : mountDefaults.mountPermissions) {
					if (event.getPlayer().hasPermission(perm)) {
						bHasPerm = true;
					}
				}
				if (!bHasPerm) {
					NuUltimateMounts.Instance.getMessagesManager().sendMessage(event.getPlayer(), General.mount_buynoperm, mountDefaults);
					event.setCancelled(true);
					return;
				}
			}

			// Is the user at their mount limit?
			if (NuUltimateMounts.Instance.getMountManager().playerAtMountLimit(event.getPlayer().getUniqueId())) {
				NuUltimateMounts.Instance.getMessagesManager().sendMessage(event.getPlayer(), General.mount_tomany, null);
				event.setCancelled(true);
				return;
			}
			
			// Does the user have enough funds?
			if ( (NuUltimateMounts.Instance.vaultPlugin != null) && (NuUltimateMounts.Instance.vaultPlugin.vaultEconomy.getBalance(event.getPlayer()) < mountDefaults.mountSaleAmount)) {
				NuUltimateMounts.Instance.getMessagesManager().sendMessage(event.getPlayer(), General.mount_nocash, mountDefaults);
				event.setCancelled(true);
				return;
			}

			// The first click shows the price, a second click on the same entity confirms.
			if (NuUltimateMounts.Instance.LastClicks.containsKey(event.getPlayer())) {
				// LastClicks maps a player to the entity they last clicked. A stored entity that
				// is not this same object (compared by reference) is dropped, so the confirmation
				// starts over.
				if (NuUltimateMounts.Instance.LastClicks.get(event.getPlayer()) != event.getRightClicked()) {
					NuUltimateMounts.Instance.LastClicks.remove(event.getPlayer());
				}
			}
			// With no pending entry this is the first click. It remembers the entity, shows the
			// price or the no-economy notice, and returns without cancelling.
			if (!NuUltimateMounts.Instance.LastClicks.containsKey(event.getPlayer())) {
				NuUltimateMounts.Instance.LastClicks.put(event.getPlayer(), event.getRightClicked());
				if (NuUltimateMounts.Instance.vaultPlugin != null) {
					NuUltimateMounts.Instance.getMessagesManager().sendMessage(event.getPlayer(), General.mount_cost, mountDefaults);
				} else {
					NuUltimateMounts.Instance.getMessagesManager().sendMessage(event.getPlayer(), General.mount_noconomy_click, mountDefaults);
				}
				
				return;
			} else {
				// On the second click on the same entity, the entry is consumed before converting,
				// so a failed conversion needs two new clicks.
				NuUltimateMounts.Instance.LastClicks.remove(event.getPlayer());
			}
			
			//Convert this entity to a mount.
			Mount_Configuration newMount = NuUltimateMounts.Instance.getMountManager().convertEntityToMountConfig(event.getRightClicked(), event.getPlayer(),definedPackage);
			// A null record stops here, before the entity is tamed or named.
			if (newMount == null) { return; }

			((Tameable) event.getRightClicked()).setOwner(event.getPlayer());
			((Tameable) event.getRightClicked()).setTamed(true);
			// The name is rendered from the new record through the mount_name message.
			event.getRightClicked().setCustomName(NuUltimateMounts.Instance.getMessagesManager().getMessage(General.mount_name, newMount));
			event.getRightClicked().setCustomNameVisible(true);
			
			newMount.setMount(event.getRightClicked());
			if (NuUltimateMounts.Instance.vaultPlugin != null) {
				// The charge is the new record's mountPurchasedAmount, while the funds test used
				// the defaults' mountSaleAmount.
				NuUltimateMounts.Instance.vaultPlugin.vaultEconomy.withdrawPlayer(event.getPlayer(), newMount.mountPurchasedAmount);
				NuUltimateMounts.Instance.getMessagesManager().sendMessage(event.getPlayer(), General.mount_purchased, mountDefaults);
			} else {
				NuUltimateMounts.Instance.getMessagesManager().sendMessage(event.getPlayer(), General.mount_noconomy_aquire, mountDefaults);
			}
			// Cancelling keeps the click from also reaching the animal's normal interaction.
			event.setCancelled(true);
			
			//Throw the 3rd party event.
			MountAdded newMountEvent = new MountAdded(newMount, event.getPlayer(), MountAdded.ObtainMethod.REGION_PURCHASE);
			Bukkit.getServer().getPluginManager().callEvent(newMountEvent);
			
			return;
		}
	}

	/**
	 * Handle entity death missed from damage event if its a MM
	 * 
	 * @param event
	 *            Instance of an entity death event
	 */
	@EventHandler(priority = EventPriority.NORMAL)
	public final void onDeathEvent(final EntityDeathEvent event) {
	    //If its not a mount...
       if (!NuUltimateMounts.Instance.mountEntities.contains(event.getEntityType())) {
    	   return;
       } 
       
       //Doublecheck its a mountable entity
       if (event.getEntity() instanceof Tameable && ((Tameable) event.getEntity()).getOwner() != null) {
			// Only owned animals with a record are handled. The record keeps the last location and
			// loses its entity reference.
			UUID mountOwner = ((Tameable) event.getEntity()).getOwner().getUniqueId();
			UUID mountID = event.getEntity().getUniqueId();

			Mount_Configuration mountConfig = NuUltimateMounts.Instance.getMountManager().getPlayerMount(mountOwner, mountID);
			
			if (mountConfig == null) { return; }
			if (event.getEntity().getLocation() != null) { mountConfig.lastLocation = event.getEntity().getLocation();  }
			
			if (event.getEntity() instanceof InventoryHolder) {
				((InventoryHolder)event.getEntity()).getInventory().clear();
			}
			// With zero experience and an empty drop list, neither the entity's own items nor its
			// loot fall. Only the drops that processKill takes from the saved array reach the
			// ground.
			event.setDroppedExp(0);
			event.getDrops().clear();
			mountConfig.setMount(null);
       }
	}

	/**
	 * Called from processDamage when a hit will kill the mount, before that damage applies. It
	 * records the cause, counts the death, applies each death flag to the saved inventory, then
	 * picks a message key and despawn reason from the cause and tells the owner. Slot 0 drops
	 * under Death_DropSaddle, slot 1 under Death_DropArmor and slots 2 upward under
	 * Death_DropChestInv. Each dropped slot is set to null, so the item does not also stay in the
	 * record.
	 */
	private void processKill(Entity entity, Entity damager, DamageCause damageCause, Mount_Configuration mountConfig) {
		mountConfig.lastDamageReason = damageCause;
		
		// Clearing the live inventory keeps the entity from spilling its own items.
		if (entity instanceof InventoryHolder) {
			((InventoryHolder)entity).getInventory().clear();
		}
		
		mountConfig.mountDeaths++;

		for (StatusFlag mountFlag : mountConfig.mountFlags) {
			switch (mountFlag) {
				case Death_Respawn: {
					// Death_PermDeath overrides Death_Respawn whatever order the flags come in,
					// because the check looks at the whole collection.
					if (!mountConfig.mountFlags.contains(StatusFlag.Death_PermDeath)) {
						// Begin respawn monitor unless this mount is set to perm-death.
						mountConfig.mountRemoved = new Date();
						mountConfig.monitorRespawn();
					}
					break;
				}
				case Death_DropArmor: {
					if ((mountConfig.mountInventory != null) && (mountConfig.mountInventory[1] != null)) {
						if (mountConfig.mountInventory[1].getType() != Material.AIR) {
							entity.getLocation().getWorld().dropItemNaturally(entity.getLocation(), mountConfig.mountInventory[1]);
							mountConfig.mountInventory[1] = null;
						}
					}
					break;
				}
				case Death_DropSaddle: {
					if ((mountConfig.mountInventory != null) && (mountConfig.mountInventory[0] != null)) {
						if (mountConfig.mountInventory[0].getType() != Material.AIR) {
							entity.getLocation().getWorld().dropItemNaturally(entity.getLocation(), mountConfig.mountInventory[0]);
							mountConfig.mountInventory[0] = null;
						}
					}
					break;
				}
				case Death_DropChestInv: {
					if (mountConfig.mountInventory != null) {

						// Starting at 2 leaves saddle and armor to their own flags.
						for (int nSlot = 2; nSlot < mountConfig.mountInventory.length; nSlot++) {
							if (mountConfig.mountInventory[nSlot] != null) {
								if (mountConfig.mountInventory[nSlot].getType() != Material.AIR) {
									entity.getLocation().getWorld().dropItemNaturally(entity.getLocation(), mountConfig.mountInventory[nSlot]);
									mountConfig.mountInventory[nSlot] = null;
								}
							}
						}
					}
					break;
				}
				default:
					break;
			}
		}

		General msgKey = General.mount_killed;
		// When no cause is recorded, SUICIDE is used for the message choice.
		if (mountConfig.lastDamageReason == null) {
			mountConfig.lastDamageReason = DamageCause.SUICIDE;
		}
		
		// The reason stays ENVIROMENT_DEATH unless the cause is ENTITY_ATTACK with a recorded
		// lastDamager, and only player or entity deaths fire MountDespawned. Example: a fall picks
		// mount_killed_fall and fires nothing, while a player's hit picks
		// mount_killed_entity_player with PLAYER_DEATH.
		DespawnedReason deathReason = DespawnedReason.ENVIROMENT_DEATH; 
		switch (mountConfig.lastDamageReason) {
			case ENTITY_ATTACK:
				if (mountConfig.lastDamager != null) {
					if (mountConfig.lastDamager instanceof Player) {
						deathReason = DespawnedReason.PLAYER_DEATH;
						msgKey = General.mount_killed_entity_player;
					} else {
						deathReason = DespawnedReason.ENTITY_DEATH;
						msgKey = General.mount_killed_entity_other;
					}
				}
				break;
			case PROJECTILE:
				msgKey = General.mount_killed_projectile;
				break;
			case SUFFOCATION:
				msgKey = General.mount_killed_suffocation;
				break;
			case FALL:
				msgKey = General.mount_killed_fall;
				break;
			case FIRE:
				msgKey = General.mount_killed_fire;
				break;
			case FIRE_TICK:
				msgKey = General.mount_killed_fire_tick;
				break;
			case MELTING:
				msgKey = General.mount_killed_melting;
				break;
			case LAVA:
				msgKey = General.mount_killed_lava;
				break;
			case DROWNING:
				msgKey = General.mount_killed_drowning;
				break;
			case BLOCK_EXPLOSION:
				msgKey = General.mount_killed_explosion;
				break;
			case ENTITY_EXPLOSION:
				msgKey = General.mount_killed_explosion;
				break;
			case CONTACT:
				msgKey = General.mount_killed_contact;
				break;
			case VOID:
				msgKey = General.mount_killed_void;
				break;
			case LIGHTNING:
				msgKey = General.mount_killed_lightning;
				break;
			case SUICIDE:
				msgKey = General.mount_killed_suicide;
				break;
			case STARVATION:
				msgKey = General.mount_killed_starvation;
				break;
			case POISON:
				msgKey = General.mount_killed_poison;
				break;
			case MAGIC:
				msgKey = General.mount_killed_magic;
				break;
			case WITHER:
				msgKey = General.mount_killed_wither;
				break;
			case FALLING_BLOCK:
				msgKey = General.mount_killed_falling_block;
				break;
			case THORNS:
				msgKey = General.mount_killed_thorns;
				break;
			case CUSTOM:
				msgKey = General.mount_killed_custom;
				break;
			default:
				msgKey = General.mount_killed;
				break;
		}
		if ((deathReason == DespawnedReason.ENTITY_DEATH) || (deathReason == DespawnedReason.PLAYER_DEATH)) {
			MountDespawned newMountEvent = new MountDespawned(mountConfig, mountConfig.lastDamager, deathReason);
			Bukkit.getServer().getPluginManager().callEvent(newMountEvent);
		}

		// If the player's offline message them the death message.
		if (Bukkit.getServer().getPlayer(mountConfig.getOwnerUUID()) == null) {
			NuUltimateMounts.Instance.getOfflineManager().sendOfflineMessage(mountConfig.getOwnerUUID(), NuUltimateMounts.Instance.getMessagesManager().getMessage(msgKey, mountConfig));
		} else {
			NuUltimateMounts.Instance.getMessagesManager().sendMessage(Bukkit.getServer().getPlayer(mountConfig.getOwnerUUID()), NuUltimateMounts.Instance.getMessagesManager().getMessage(msgKey, mountConfig));
		}
	}

	/**
	 * Handle entity damage event for the mm
	 * 
	 * @param event
	 *            Instance of an entity damage event
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onEntityDamage(final EntityDamageEvent event) {
		// ENTITY_ATTACK is left to onDamage. A by-entity hit also reaches this handler, so
		// splitting on cause keeps one hit from being processed twice.
		if (event.getCause() == DamageCause.ENTITY_ATTACK) { return; }
		
	    //If its not a mount...
       if (!NuUltimateMounts.Instance.mountEntities.contains(event.getEntityType())) {
    	   return;
       } 
       
       if (event.getEntity() instanceof Tameable && ((Tameable) event.getEntity()).getOwner() != null) {
			UUID mountOwner = ((Tameable) event.getEntity()).getOwner().getUniqueId();
			UUID mountID = event.getEntity().getUniqueId();

			Mount_Configuration mountConfig = NuUltimateMounts.Instance.getMountManager().getPlayerMount(mountOwner, mountID);
			if (mountConfig == null) { return; }
			// Non-entity damage clears lastDamager, so a later fall death is not blamed on an
			// earlier attacker.
			mountConfig.lastDamager = null;
			// True means a flag blocks this cause, so the event is cancelled and its damage
			// zeroed. A lethal hit returns false and goes through after processKill.
			if (processDamage(event.getEntity(), null, event.getCause(), mountConfig, event.getDamage())) {
				event.setCancelled(true);
				event.setDamage(0.0);
			}
       }
	}

	/**
	 * Handle entity damage (by entity) event for the mm
	 * 
	 * @param event
	 *            Instance of an entity damage event
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onDamage(EntityDamageByEntityEvent event) {
		if (event.getCause() != DamageCause.ENTITY_ATTACK) { return; }
		
	    //If its not a mount...
       if (!NuUltimateMounts.Instance.mountEntities.contains(event.getEntityType())) {
    	   return;
       } 
       
       if (event.getEntity() instanceof Tameable && ((Tameable) event.getEntity()).getOwner() != null) {
			UUID mountOwner = ((Tameable) event.getEntity()).getOwner().getUniqueId();
			UUID mountID = event.getEntity().getUniqueId();

			Mount_Configuration mountConfig = NuUltimateMounts.Instance.getMountManager().getPlayerMount(mountOwner, mountID);
			if (mountConfig == null) { return; }
			// The attacker is stored before processDamage so processKill can tell a player death
			// from an entity death.
			mountConfig.lastDamager = event.getDamager();
			if (processDamage(event.getEntity(), event.getDamager(), event.getCause(), mountConfig, event.getDamage())) {
				event.setCancelled(true);
				event.setDamage(0.0);
			}
       }
	}

	/**
	 * Decides whether a hit on a recorded mount goes through and keeps the owner informed. It
	 * returns true only when one of the mount's damage flags blocks this cause. Otherwise it runs
	 * processKill for a lethal hit, or sends a hurt message when the cause differs from the last
	 * one reported, and returns false. Example: health 6.0 with damage 8.0 is lethal, while health
	 * 10.0 with damage 8.0 only reports.
	 */
	private boolean processDamage(Entity entity, Entity damager, DamageCause damageCause, Mount_Configuration mountConfig, Double damageAmount) {

		// The location is recorded even for blocked hits.
		mountConfig.lastLocation = entity.getLocation();
		boolean bAllowDamage = true;

		// Flags only ever turn damage off, so their order does not matter and any one match blocks
		// the hit.
		for (StatusFlag mountFlag : mountConfig.mountFlags) {
			switch (mountFlag) {
				case Damage_Environment:
					if ((damageCause == DamageCause.BLOCK_EXPLOSION) || (damageCause == DamageCause.FALLING_BLOCK)
							|| (damageCause == DamageCause.LIGHTNING) || (damageCause == DamageCause.CONTACT)) {
						bAllowDamage = false;
					}
					break;
				case Damage_Drown:
					if (damageCause == DamageCause.DROWNING) {
						bAllowDamage = false;
					}
					break;
				case Damage_Falling:
					if (damageCause == DamageCause.FALL) {
						bAllowDamage = false;
					}
					break;
				case Damage_Lava:
					if (
							(
								(damageCause == DamageCause.LAVA) || 
								(damageCause == DamageCause.FIRE) || 
								(damageCause == DamageCause.FIRE_TICK)
							)
						){
						bAllowDamage = false;
					}
					break;
				// Damage_Mobs blocks WITHER, and attacks whose damager is known and is not a
				// player.
				case Damage_Mobs:
					if (damageCause == DamageCause.WITHER) {
						bAllowDamage = false;
					} else if (damageCause == DamageCause.ENTITY_ATTACK) {
						if (damager != null) {
							if (!(damager instanceof Player)) {
								bAllowDamage = false;
							}
						}
					}
					break;
				// Damage_Players blocks a player attacker, and also an ENTITY_ATTACK with no known
				// damager.
				case Damage_Players:
					if (damager != null) {
						if (damager instanceof Player) {
							bAllowDamage = false;
						}
					} else if (damageCause == DamageCause.ENTITY_ATTACK) {
						bAllowDamage = false;
					}
					break;
				case Damage_Suffocation:
					if (damageCause == DamageCause.SUFFOCATION) {
						bAllowDamage = false;
					}
					break;
				default:
					break;
			}
		}

		if (!bAllowDamage) {
			return true;
		}

		// Horse dead?
		if (((LivingEntity) entity).getHealth() <= damageAmount) {
			processKill(entity, damager, damageCause, mountConfig);
			return false;
		}
		
		// Messages go out only when the cause changes, so a burst of one kind of damage sends one
		// message. An unset last cause counts as SUICIDE.
		if (mountConfig.lastDamageReason == null) {
			mountConfig.lastDamageReason = DamageCause.SUICIDE;
		}
		
		// FIRE_TICK is folded into FIRE, and FIRE right after LAVA counts as LAVA, so burning
		// after leaving lava sends no second message. Example: LAVA, FIRE_TICK, FIRE_TICK gives
		// one mount_hurt_lava.
		if (damageCause == DamageCause.FIRE_TICK) { damageCause = DamageCause.FIRE; }
		
		if ((mountConfig.lastDamageReason == DamageCause.LAVA) && (damageCause == DamageCause.FIRE)){
			damageCause = DamageCause.LAVA;
		}
		
		if (mountConfig.lastDamageReason != damageCause) {
			General msgKey = General.mount_hurt;

			switch (damageCause) {
				case ENTITY_ATTACK:
					if (damager != null) {
						if (damager instanceof Player) {
							msgKey = General.mount_hurt_entity_player;
							// The attacker is kept for processKill's choice of death reason.
							mountConfig.lastDamager = damager;
						} else {
							msgKey = General.mount_hurt_entity_other;
							mountConfig.lastDamager = damager;
						}
					}
					break;
				case PROJECTILE:
					msgKey = General.mount_hurt_projectile;
					break;
				case SUFFOCATION:
					msgKey = General.mount_hurt_suffocation;
					break;
				case FALL:
					msgKey = General.mount_hurt_fall;
					break;
				case FIRE:
					msgKey = General.mount_hurt_fire;
					break;
				case FIRE_TICK:
					msgKey = General.mount_hurt_fire_tick;
					break;
				case MELTING:
					msgKey = General.mount_hurt_melting;
					break;
				case LAVA:
					msgKey = General.mount_hurt_lava;
					break;
				case DROWNING:
					msgKey = General.mount_hurt_drowning;
					break;
				case BLOCK_EXPLOSION:
					msgKey = General.mount_hurt_explosion;
					break;
				case ENTITY_EXPLOSION:
					msgKey = General.mount_hurt_explosion;
					break;
				case CONTACT:
					msgKey = General.mount_hurt_contact;
					break;
				case VOID:
					msgKey = General.mount_hurt_void;
					break;
				case LIGHTNING:
					msgKey = General.mount_hurt_lightning;
					break;
				case SUICIDE:
					msgKey = General.mount_hurt_suicide;
					break;
				case STARVATION:
					msgKey = General.mount_hurt_starvation;
					break;
				case POISON:
					msgKey = General.mount_hurt_poison;
					break;
				case MAGIC:
					msgKey = General.mount_hurt_magic;
					break;
				case WITHER:
					msgKey = General.mount_hurt_wither;
					break;
				case FALLING_BLOCK:
					msgKey = General.mount_hurt_falling_block;
					break;
				case THORNS:
					msgKey = General.mount_hurt_thorns;
					break;
				case CUSTOM:
					msgKey = General.mount_hurt_custom;
					break;
				default:
					msgKey = General.mount_hurt;
					break;
			}
			// Storing the new cause is what suppresses the repeats.
			mountConfig.lastDamageReason = damageCause;

			if (Bukkit.getServer().getPlayer(mountConfig.getOwnerUUID()) != null) {
				NuUltimateMounts.Instance.getMessagesManager().sendMessage(Bukkit.getServer().getPlayer(mountConfig.getOwnerUUID()), NuUltimateMounts.Instance.getMessagesManager().getMessage(msgKey, mountConfig));
			} else {
				NuUltimateMounts.Instance.getOfflineManager().sendOfflineMessage(mountConfig.getOwnerUUID(), NuUltimateMounts.Instance.getMessagesManager().getMessage(msgKey, mountConfig));
			}
		}

		return false;
	}

	@EventHandler
	public void onVehicleEnter(VehicleEnterEvent event) {
		// Only players are handled, and the cast below relies on that type check.
		if (event.getEntered().getType() != EntityType.PLAYER) {
			return;
		}
        
		Player player = (Player) event.getEntered();
		Entity mountEntity = event.getVehicle();
	    //If its not a mount...
       if (!NuUltimateMounts.Instance.mountEntities.contains(mountEntity.getType())) {
    	   return;
       } 
       
       //Doublecheck its mountable...
		if (mountEntity instanceof Tameable && ((Tameable) mountEntity).getOwner() != null) {
			UUID mountOwner = ((Tameable) mountEntity).getOwner().getUniqueId();
			UUID mountID = mountEntity.getUniqueId();

			Mount_Configuration mountConfig = NuUltimateMounts.Instance.getMountManager().getPlayerMount(mountOwner, mountID);
			if (mountConfig != null) {

				// Update mount inventory given saved settings.
				if (mountEntity instanceof InventoryHolder) { 
					// Saddle and armor slots are restored from the saved array before the owner
					// check, so they are restored even when the rider is refused.
					if (mountConfig.mountInventory != null) {
						((InventoryHolder)mountEntity).getInventory().setItem(0, mountConfig.mountInventory[0]);
						((InventoryHolder)mountEntity).getInventory().setItem(1, mountConfig.mountInventory[1]);
					}
				}
				
				// Riding is owner-only. mountAllowOthers and mountUsers, which govern inventory
				// access, play no part here.
				if (!mountConfig.getOwnerUUID().equals(player.getUniqueId())) {
					NuUltimateMounts.Instance.getMessagesManager().sendMessage(event.getEntered(), NuUltimateMounts.Instance.getMessagesManager().getMessage(General.mount_noaccess, mountConfig));
					event.setCancelled(true);
					return;
				}

			}
		}
	}

	/**
	 * Re-binds records to their entities as a chunk loads. Any owned tamed entity with a record is
	 * matched, whatever its type, and mountRemoved is cleared because the entity exists again.
	 */
	@EventHandler
	public void onChunkLoad(ChunkLoadEvent e) {
		for (Entity oEntity : e.getChunk().getEntities()) {
			if (oEntity instanceof Tameable) {
				if (((Tameable)oEntity).getOwner() != null) {
					UUID mountOwner = ((Tameable) oEntity).getOwner().getUniqueId();
					UUID mountID = oEntity.getUniqueId();
					
					Mount_Configuration mountConfig = NuUltimateMounts.Instance.getMountManager().getPlayerMount(mountOwner, mountID);
					if (mountConfig != null) {
						mountConfig.setMountReference(oEntity);
						mountConfig.mountRemoved = null;
						// A mount dismissed while its chunk was unloaded goes once it appears.
						if (mountConfig.despawnOnLoad) {
							// The flag is cleared before despawnMount so the dismissal happens
							// once. Continue skips restoring saddle and armor.
							mountConfig.despawnOnLoad = false;
							mountConfig.despawnMount();
							continue;
						}
						// Otherwise, saddle and armor are copied from the saved array onto the
						// loaded entity.
						if (oEntity instanceof InventoryHolder) {
							if (mountConfig.mountInventory != null) {
								((InventoryHolder)oEntity).getInventory().setItem(0, mountConfig.mountInventory[0]);
								((InventoryHolder)oEntity).getInventory().setItem(1, mountConfig.mountInventory[1]);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * On unload, only Horse entities are matched. The record keeps the last location and unload
	 * time and drops its entity reference until onChunkLoad binds it again.
	 */
	@EventHandler
	public void onChunkUnLoad(ChunkUnloadEvent e) {

		for (Entity oEntity : e.getChunk().getEntities()) {
			if (oEntity instanceof Horse) {
				// A Horse is Tameable in Bukkit, so this cast holds for every entity that passed
				// the check above.
				if (((Tameable)oEntity).getOwner() != null) {
					UUID mountOwner = ((Tameable) oEntity).getOwner().getUniqueId();
					UUID mountID = oEntity.getUniqueId();
					
					Mount_Configuration mountConfig = NuUltimateMounts.Instance.getMountManager().getPlayerMount(mountOwner, mountID);
					if (mountConfig != null) {
						//Update the mount, so re-aquire works.
						mountConfig.lastLocation = oEntity.getLocation();
						mountConfig.mountRemoved = new Date();
						mountConfig.setMountReference(null);
					}
				}
			}
		}

	}
	
}
