/*
 * Keeps the saved state of one owned mount and drives its live entity. saveConfig writes the state
 * under a section of a Bukkit FileConfiguration, and loadConfig reads the same keys back.
 * SpawnMount creates the entity from the stored type and horse settings, records its UUID and
 * reference, and fires MountSpawned. setMount(null) handles a lost entity: it checks the death
 * counts against limits in the mount manager's configPackages, then may drop inventory, remove the
 * mount or convert it to another configured mount. monitorRespawn polls until the respawn delay
 * has passed before spawning, and a repeating scheduler task can move the entity toward its owner.
 */
package net.drarilin.NuttyWorks.nuUltimate_Mounts.Storage;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

import net.drarilin.NuttyWorks.nuUltimate_Mounts.API.MountSpawned;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.Entity.CustomEntity;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.NuUltimateMounts;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class Mount_Configuration implements Listener {
	/**
	 * Identifies this stored config; loadConfig generates a random one when the section has none.
	 */
	public UUID configUUID;
	/**
	 * UUID of the current live entity, null while none is spawned; SpawnMount and setMount set it,
	 * and despawnMount and the death handling clear it.
	 */
	private UUID mountUUID;
	private UUID ownerUUID;
	/**
	 * Respawn target for monitorRespawn; once the death limit is reached it is set to null, so no
	 * later respawn happens.
	 */
	public Location lastLocation;
	public EntityType mountType;
	public UUID inventoryInUse;
	public UUID previousOwner;

	// Horse Settings
	public Horse.Variant horseVariant = Horse.Variant.HORSE;
	/**
	 * The horse defaults stay in place when the loaded section lacks their keys, and SpawnMount
	 * applies them only when mountType is HORSE.
	 */
	public Horse.Color horseColor = Horse.Color.BLACK;
	public Horse.Style horseStyle = Horse.Style.NONE;

	// Mount Common Settings
	public String mountPackage;
	public String mountName;
	public String mountDisplayName;
	public Double mountPurchasedAmount;
	public Double mountSaleAmount;
	/**
	 * Applied to the live entity through CustomEntity.SetSpeed each time setMountReference
	 * receives a non-null entity.
	 */
	public Double mountSpeed;
	public Double mountJump;
	public Double mountHealth;
	public Double mountStrength;
	public Double mountHunger;

	/**
	 * Counted against the package's mountmaxdeaths and mountconversiondeaths values, and reset to
	 * 0 when the mount converts.
	 */
	public int mountDeaths;
	/**
	 * Respawn delay in seconds, measured by monitorRespawn from mountRemoved.
	 */
	public int mountRespawn;

	/**
	 * The constructor and saveConfig replace a null with an empty set, because the flag checks
	 * call contains() on it directly.
	 */
	public EnumSet<StatusFlag> mountFlags;
	public List<UUID> mountUsers;
	/**
	 * loadConfig sets this to true when the key is absent.
	 */
	public Boolean mountAllowOthers;

	/**
	 * Slot 0 is dropped as the saddle, slot 1 as armor and slots 2 onward as chest contents by the
	 * death-limit drops; SpawnMount copies slots 0 and 1 onto a horse.
	 */
	public ItemStack[] mountInventory;
	/**
	 * A null or empty list lets every player pass hasPermission.
	 */
	public List<String> mountPermissions;
	public Date lastAction;

	/**
	 * Time the entity was removed; monitorRespawn needs it non-null, and SpawnMount clears it.
	 */
	public Date mountRemoved;
	public Entity lastDamager;
	public Entity lastInteract;
	/**
	 * LAVA, SUFFOCATION or DROWNING makes monitorRespawn respawn at the owner's position instead
	 * of lastLocation.
	 */
	public EntityDamageEvent.DamageCause lastDamageReason;
	/**
	 * Set through setMountReference so that the speed is applied with it.
	 */
	private Entity mountReference;
	public Date loadedOn;
	public Boolean despawnOnLoad = false;

	/**
	 * Scheduler task id of the follow task, or -1 when none runs; isFollowing and setFollowing
	 * treat any value above 0 as running.
	 */
	public int mountFollowTask = -1;

	public Mount_Configuration() {
		if (mountFlags == null)
			mountFlags = EnumSet.noneOf(StatusFlag.class);
	}

	/**
	 * Writes each field to configSection plus "." plus a lowercase key, for example "Mounts.abc"
	 * gives "Mounts.abc.mountspeed", which are the keys loadConfig reads. UUIDs and enums go in as
	 * strings, while Location, Date and ItemStack values go in as objects for the config to
	 * serialize. mountType must be set before calling, since its toString() is taken unguarded.
	 */
	public void saveConfig(FileConfiguration configFile, String configSection) {
		if (configUUID != null)
			configFile.set(configSection + ".configuuid", configUUID.toString());

		if (mountUUID != null)
			configFile.set(configSection + ".mountuuid", mountUUID.toString());

		if (ownerUUID != null)
			configFile.set(configSection + ".owneruuid", ownerUUID.toString());

		if (previousOwner != null)
			configFile.set(configSection + ".previousowner", previousOwner.toString());

		configFile.set(configSection + ".lastlocation", lastLocation);

		// The key named mountvariant holds the entity type name, for example "HORSE", which
		// loadConfig turns back with EntityType.valueOf.
		configFile.set(configSection + ".mountvariant", mountType.toString());
		configFile.set(configSection + ".horsevariant", horseVariant.toString());
		configFile.set(configSection + ".horsecolor", horseColor.toString());
		configFile.set(configSection + ".horsestyle", horseStyle.toString());
		configFile.set(configSection + ".mountpackage", mountPackage);
		configFile.set(configSection + ".mountname", mountName);
		configFile.set(configSection + ".mountdeaths", mountDeaths);
		configFile.set(configSection + ".mountdisplayname", mountDisplayName);
		configFile.set(configSection + ".mountpurchasedamount", mountPurchasedAmount);
		configFile.set(configSection + ".mountsaleamount", mountSaleAmount);
		configFile.set(configSection + ".mountspeed", mountSpeed);
		configFile.set(configSection + ".mountjump", mountJump);
		configFile.set(configSection + ".mounthealth", mountHealth);
		configFile.set(configSection + ".mountstrength", mountStrength);
		configFile.set(configSection + ".mountrespawn", mountRespawn);
		configFile.set(configSection + ".mounthunger", mountHunger);
		configFile.set(configSection + ".lastaction", lastAction);
		configFile.set(configSection + ".mountremoved", mountRemoved);
		configFile.set(configSection + ".mountpermissions", mountPermissions);
		configFile.set(configSection + ".mountallowothers", mountAllowOthers);

		// Handle the flags
		if (mountFlags == null)
			mountFlags = EnumSet.noneOf(StatusFlag.class);

		// Flags are stored by enum name so that loadConfig can rebuild them with
		// StatusFlag.valueOf.
		List<String> listItems = new ArrayList<String>();
		for (StatusFlag flag : mountFlags)
			listItems.add(flag.toString());
		configFile.set(configSection + ".mountflags", listItems);

		if (mountUsers == null)
			mountUsers = new ArrayList<UUID>();

		// Users are stored as UUID strings and parsed back with UUID.fromString on load.
		List<String> listUsers = new ArrayList<String>();
		for (UUID uuid : mountUsers)
			listUsers.add(uuid.toString());
		configFile.set(configSection + ".mountusers", listUsers);

		// Handle the inventories
		configFile.set(configSection + ".mountinventory", mountInventory);
		// A null inventory becomes 37 empty slots before the second write, so the key holds an
		// array rather than null.
		if (mountInventory == null)
			mountInventory = new ItemStack[37];
		configFile.set(configSection + ".mountinventory", mountInventory);
	}

	@SuppressWarnings("unchecked")
	public void loadConfig(FileConfiguration configFile, String configSection) {
		NuUltimateMounts.Instance.getMessagesManager().debugMessage(Level.FINE, "NuUltimateMounts.MountConfig.LoadConfig()");
			if (configFile.contains(configSection + ".mountuuid"))
				mountUUID = UUID.fromString(configFile.getString(configSection + ".mountuuid"));

			if (configFile.contains(configSection + ".owneruuid"))
				ownerUUID = UUID.fromString(configFile.getString(configSection + ".owneruuid"));

			if (configFile.contains(configSection + ".previousowner"))
				previousOwner = UUID.fromString(configFile.getString(configSection + ".previousowner"));

			// The cast expects the value to have been stored as a serialized Location, as
			// saveConfig does.
			if (configFile.contains(configSection + ".lastlocation"))
				lastLocation = (Location) configFile.get(configSection + ".lastlocation");

			if (configFile.contains(configSection + ".horsevariant"))
				horseVariant = Horse.Variant.valueOf(configFile.getString(configSection + ".horsevariant"));

			if (configFile.contains(configSection + ".horsecolor"))
				horseColor = Horse.Color.valueOf(configFile.getString(configSection + ".horsecolor"));

			if (configFile.contains(configSection + ".horsestyle"))
				horseStyle = Horse.Style.valueOf(configFile.getString(configSection + ".horsestyle"));

			if (configFile.contains(configSection + ".mountpackage"))
				mountPackage = configFile.getString(configSection + ".mountpackage");

			if (configFile.contains(configSection + ".mountvariant"))
				mountType = EntityType.valueOf(configFile.getString(configSection + ".mountvariant"));

			if (configFile.contains(configSection + ".mountname"))
				mountName = configFile.getString(configSection + ".mountname");

			if (configFile.contains(configSection + ".mountdisplayname"))
				mountDisplayName = configFile.getString(configSection + ".mountdisplayname");

			if (configFile.contains(configSection + ".mountpurchasedamount"))
				mountPurchasedAmount = configFile.getDouble(configSection + ".mountpurchasedamount");

			if(configFile.contains(configSection + ".mountsaleamount"))
				mountSaleAmount = configFile.getDouble(configSection + ".mountsaleamount");

			if (configFile.contains(configSection + ".mountspeed"))
				mountSpeed = configFile.getDouble(configSection + ".mountspeed");

			if (configFile.contains(configSection + ".mountjump"))
				mountJump = configFile.getDouble(configSection + ".mountjump");

			if (configFile.contains(configSection + ".mounthealth"))
				mountHealth = configFile.getDouble(configSection + ".mounthealth");

			if (configFile.contains(configSection + ".mountstrength"))
				mountStrength = configFile.getDouble(configSection + ".mountstrength");

			if (configFile.contains(configSection + ".mounthunger"))
				mountHunger = configFile.getDouble(configSection + ".mounthunger");

			if (configFile.contains(configSection + ".mountrespawn"))
				mountRespawn = configFile.getInt(configSection + ".mountrespawn");

			if (configFile.contains(configSection + ".mountdeaths"))
				mountDeaths = configFile.getInt(configSection + ".mountdeaths");

			if (configFile.contains(configSection + ".mountpurchasedamount"))
				mountPurchasedAmount = configFile.getDouble(configSection + ".mountpurchasedamount");

			if (configFile.contains(configSection + ".mountsaleamount"))
				mountSaleAmount = configFile.getDouble(configSection + ".mountsaleamount");

			if (configFile.contains(configSection + ".mountremoved"))
				mountRemoved = (Date) configFile.get(configSection + ".mountremoved");

			if (configFile.contains(configSection + ".mountpermissions"))
				mountPermissions = configFile.getStringList(configSection + ".mountpermissions");

			if (configFile.contains(configSection + ".lastaction"))
				lastAction = (Date) configFile.get(configSection + ".lastaction");

			// A missing key counts as allowing others.
			mountAllowOthers = configFile.getBoolean(configSection + ".mountallowothers", true);

			loadedOn = new Date();

			// Handle the flags
			if (configFile.contains(configSection + ".mountflags")) {
				// The flag set is replaced, not merged, so flags set before loading are dropped.
				mountFlags = EnumSet.noneOf(StatusFlag.class);
				for (String flagName : configFile.getStringList(configSection + ".mountflags"))
					mountFlags.add(StatusFlag.valueOf(flagName));
			}

			if (configFile.contains(configSection + ".mountusers")) {
				mountUsers = new ArrayList<UUID>();
				for (String uuid : configFile.getStringList(configSection + ".mountusers"))
					mountUsers.add(UUID.fromString(uuid));
			}

			if (configFile.contains(configSection + ".mountinventory")) {
				// The code expects the stored inventory to come back as an ArrayList, and copies
				// it into an array of the same length.
				ArrayList<ItemStack> invItems = (ArrayList<ItemStack>) configFile.get(configSection + ".mountinventory");
				mountInventory = invItems.toArray(new ItemStack[invItems.size()]);
			}

			// Generating an id when none is stored gives every loaded config a configUUID.
			if (configFile.contains(configSection + ".configuuid"))
				configUUID = UUID.fromString(configFile.getString(configSection + ".configuuid"));
			else
				configUUID = UUID.randomUUID();

	}

	/**
	 * Whole seconds since removal decide the case: removed 25.9 s ago gives 25, which with
	 * mountRespawn 30 schedules another check in 30 ticks. Once the delay has passed, any early
	 * return ends the polling chain, because only the waiting branch reschedules.
	 */
	public void monitorRespawn() {
		// Check the config. see if we can respawn
		long nCurrentSecs = (new Date().getTime() - mountRemoved.getTime() )/1000;
		if (nCurrentSecs < mountRespawn) {
			// A sync delayed task runs the next check on the server thread, where the world and
			// chunks can be touched.
			Bukkit.getScheduler().scheduleSyncDelayedTask(NuUltimateMounts.Instance, new Runnable() {
				@Override
				public void run() {
					monitorRespawn();
				}
			}, 30L);
		} else {
			// Respawn the mount in the last location
			if (lastLocation != null) {

				// can we spawn mounts while owner is offline?
				if ((Bukkit.getServer().getPlayer(ownerUUID) == null) && mountFlags.contains(StatusFlag.Flags_NoSpawnOffline)) {
					// The mount stays despawned, and nothing here tries again later.
					return;
				}

				// Has the mount chunk not been loaded yet?
				if (!lastLocation.getChunk().isLoaded()) {
					// With Flags_SpawnAtPlayer set, the unloaded chunk is not loaded here and
					// execution continues to the spawn.
					if (!mountFlags.contains(StatusFlag.Flags_SpawnAtPlayer)) {
						// load() returning false means the chunk could not be loaded, so the
						// respawn is abandoned.
						if (! lastLocation.getChunk().load())
							// Chunk could not load.
							return;
					}
				}

				// The spot where the mount died from these causes is replaced by the owner's
				// current position, and lastLocation keeps that new value.
				if ((lastDamageReason == EntityDamageEvent.DamageCause.LAVA)
						|| (lastDamageReason == EntityDamageEvent.DamageCause.SUFFOCATION)
						|| (lastDamageReason == EntityDamageEvent.DamageCause.DROWNING)) {

					// Grab the players last location and use that instead
					if (Bukkit.getServer().getPlayer(ownerUUID) == null) {
						// Player is offline? End it now :(
						return;
					} else
						lastLocation = Bukkit.getServer().getPlayer(ownerUUID).getLocation();
				}

				SpawnMount(lastLocation);
			}
		}
	}

	/**
	 * Refuses the spawn when wgPlugin exists, denies summoning at the location and the mount has
	 * an owner; an online owner is told, and nothing is spawned. Otherwise it spawns the entity,
	 * records its id and location, clears mountRemoved, attaches the reference, names it from the
	 * mount_name message, applies the horse settings and fires MountSpawned.
	 */
	public void SpawnMount(Location spawnLocation) {
		NuUltimateMounts.Instance.getMessagesManager().debugMessage(Level.FINEST, "NuUltimateMounts.MountConfig.SpawnMount(" + spawnLocation + ")");

		// Check the respawn location, if cancelled player is notified in
		// method
		if ((NuUltimateMounts.Instance.wgPlugin!=null) &&
				(!NuUltimateMounts.Instance.wgPlugin.allowedToSummon(spawnLocation)) && ownerUUID != null) {
			// The owner may be offline, in which case no message goes out.
			Player user = Bukkit.getPlayer(ownerUUID);
			if (user != null)
				NuUltimateMounts.Instance.getMessagesManager().sendMessage(
						user,
						Messages_Manager.General.mount_norespawn,
						this);
			return;
		}

		Entity spawnedMount = spawnLocation.getWorld().spawnEntity(
				spawnLocation, mountType);

		NuUltimateMounts.Instance.getMessagesManager().debugMessage(Level.FINEST, "NuUltimateMounts.MountConfig.SpawnMount()|MountUUID(" + spawnedMount.getUniqueId() + ")");

		// The new id and state are recorded before the spawn event fires, so its listeners see the
		// fresh values.
		mountUUID = spawnedMount.getUniqueId();
		lastLocation = spawnLocation;
		mountRemoved = null;
		// Must follow the spawn, because setMountReference applies mountSpeed to the given entity.
		setMountReference(spawnedMount);
		NuUltimateMounts.Instance.getMessagesManager().debugMessage(Level.FINEST, NuUltimateMounts.Instance.getMessagesManager().getMessage(Messages_Manager.General.mount_name, this) );
		spawnedMount.setCustomName(NuUltimateMounts.Instance.getMessagesManager().getMessage(Messages_Manager.General.mount_name, this));
		spawnedMount.setCustomNameVisible(true);

		// Only HORSE gets extra settings; any other type keeps what the world spawn gave it.
		switch (mountType) {
		case HORSE:
			Horse mountHorse = (Horse) spawnedMount;
			mountHorse.setVariant(horseVariant);
			mountHorse.setColor(horseColor);
			mountHorse.setTamed(true);
			// getOfflinePlayer lets ownership be set even when the owner is not online.
			mountHorse.setOwner(Bukkit.getServer().getOfflinePlayer(ownerUUID));
			mountHorse.setStyle(horseStyle);
			// Max health is set before health, since Bukkit rejects a health value above the
			// current maximum.
			mountHorse.setMaxHealth(mountHealth);
			mountHorse.setHealth(mountHealth);
			mountHorse.setJumpStrength(mountJump);

			if(mountInventory != null) {
				mountHorse.getInventory().setItem(0, mountInventory[0]);
				mountHorse.getInventory().setItem(1, mountInventory[1]);
			}
		default:
			break;
		}

		// Fire the spawn event.
		MountSpawned newMount = new MountSpawned(this, Bukkit.getServer().getOfflinePlayer(ownerUUID));
		Bukkit.getServer().getPluginManager().callEvent(newMount);
	}

	/**
	 * Does nothing without a live reference. Otherwise it removes the entity, clears the reference
	 * and id, then asks the mount manager to save all mounts.
	 */
	public void despawnMount() {
		if (mountReference == null)
			return;

		mountReference.remove();
		mountReference = null;
		NuUltimateMounts.Instance.getMessagesManager().debugMessage(Level.FINEST, "NuUltimateMounts.MountConfig.DeSpawnMount()|MountUUID(Null)");
		mountUUID = null;
		NuUltimateMounts.Instance.getMountManager().saveAll(false);
	}

	/**
	 * True only when Death_PermDeath is set, the package defines mountmaxdeaths for this mount,
	 * and that maximum is strictly below mountDeaths: with a maximum of 3, 4 deaths gives true and
	 * 3 gives false. The 99999999 default is not reached, because the key was checked first.
	 */
	public boolean isPermDeath() {
		// Does this mount support perm-death
		if (mountFlags.contains(StatusFlag.Death_PermDeath) &&
				(NuUltimateMounts.Instance.getMountManager().configPackages.containsKey(mountPackage)) &&
				(NuUltimateMounts.Instance.getMountManager().configPackages.get(mountPackage).contains("MountConfigs." + mountName + ".mountmaxdeaths")) &&
				NuUltimateMounts.Instance.getMountManager().configPackages.get(mountPackage).getInt("MountConfigs." + mountName + ".mountmaxdeaths", 99999999) < mountDeaths) {
			return true;
		}
		return false;
	}

	public UUID getMountUUID() {
		return mountUUID;
	}

	/**
	 * A non-null entity is simply recorded; null means the entity is gone. Permanent death removes
	 * the mount from the manager. When a mountmaxdeaths value exists, reaching it (mountDeaths >=
	 * max) notifies the owner, drops items by flag, clears lastLocation and removes the mount;
	 * below it, only the reference is let go. Without a maximum, a conversion may replace the
	 * mount's settings.
	 */
	public void setMount(Entity mount) {
		NuUltimateMounts.Instance.getMessagesManager().debugMessage(Level.FINE, "Mount_Configuration.setMountUUID(" + ((mount == null) ? "null" : mount.getUniqueId()) + ")|" + ((ownerUUID == null) ? "null" : ownerUUID.toString()));

		if (mount == null) {
			// The mount was removed. do we need to recover it or just clean
			// up?
			if (isPermDeath()) {
				// There is no way to respawn the mount. so yea, its actually
				// gone.
				NuUltimateMounts.Instance.getMountManager().removePlayerMount(ownerUUID, this);
				mountUUID = null;
				setMountReference(null);
			} else {
				// Check to see if the mount is suppose to respawn, or if we
				// need to limit deaths.
				if (NuUltimateMounts.Instance.getMountManager().configPackages.containsKey(mountPackage)
						&& NuUltimateMounts.Instance.getMountManager().configPackages.get(mountPackage).contains("MountConfigs." + mountName)
						&& NuUltimateMounts.Instance.getMountManager().configPackages.get(mountPackage).contains(
								"MountConfigs." + mountName + ".mountmaxdeaths")) {

					// For example, a max of 5 with 5 deaths counts as reached. The
					// Integer.MAX_VALUE default is not used, since the key's presence was checked.
					if (mountDeaths >= NuUltimateMounts.Instance.getMountManager().configPackages.get(mountPackage).getInt(
							"MountConfigs." + mountName + ".mountmaxdeaths", Integer.MAX_VALUE)) {

						// Death limit reached.
						// Inform the player their mount has reached
						// permanent death.
						if (Bukkit.getServer().getPlayer(ownerUUID) == null) {
							// An offline owner gets the message queued through the offline
							// manager, and an online owner gets it directly.
							NuUltimateMounts.Instance.getOfflineManager().sendOfflineMessage(
									ownerUUID,
									NuUltimateMounts.Instance.getMessagesManager().getMessage(
											Messages_Manager.General.mount_deathlimit,
											this));
						} else {
							NuUltimateMounts.Instance.getMessagesManager().sendMessage(
									Bukkit.getServer().getPlayer(ownerUUID),
									NuUltimateMounts.Instance.getMessagesManager().getMessage(
											Messages_Manager.General.mount_deathlimit,
											this));
						}

						// Drop anything attached or in the mounts
						// inventory.
						for (StatusFlag oFlag : mountFlags) {
							// Only the three Death_Limit_ flags drop anything; each empties its
							// slots after dropping so the items are not also kept. AIR and null
							// slots are skipped. Drops land at lastLocation, which must still be
							// set at this point.
							switch (oFlag) {
							case Death_Limit_DropArmor:
								if (mountInventory != null && mountInventory[1] != null && (mountInventory[1].getType() != Material.AIR)) {
									lastLocation.getWorld().dropItemNaturally(lastLocation, mountInventory[1]);
									mountInventory[1] = null;
								}
								break;
							case Death_Limit_DropChestInv:
								if (mountInventory != null) {
									for (int nSlot = 2; nSlot < mountInventory.length; nSlot++) {
										if (mountInventory[nSlot] != null && (mountInventory[nSlot].getType() != Material.AIR)) {
											lastLocation.getWorld().dropItemNaturally(lastLocation, mountInventory[nSlot]);
											mountInventory[nSlot] = null;
										}
									}
								}
								break;
							case Death_Limit_DropSaddle:
								if (mountInventory != null && mountInventory[0] != null && (mountInventory[0].getType() != Material.AIR)) {
									lastLocation.getWorld().dropItemNaturally(lastLocation, mountInventory[0]);
									mountInventory[0] = null;
								}
								break;
							default:
								break;
							}
						}

						// Forcefully remove the mount since its dead, leaving its respawn monitor no place to spawn it.
						setMountReference(null);
						// A null lastLocation makes monitorRespawn skip any spawn for this mount.
						lastLocation = null;
						NuUltimateMounts.Instance.getMountManager().removePlayerMount(ownerUUID, this);
						return;
					}
					// Under the limit the dead entity is let go, as below.
					mountUUID = null;
					setMountReference(null);
				} else {
					mountUUID = null;
					setMountReference(null);
					// Convert the mount - if its set,
					if (NuUltimateMounts.Instance.getMountManager().configPackages.containsKey(mountPackage)
							&& NuUltimateMounts.Instance.getMountManager().configPackages.get(mountPackage).contains("MountConfigs." + mountName)) {

						// Only if a conversion death count is set.
						if (NuUltimateMounts.Instance.getMountManager().configPackages.get(mountPackage).getInt("MountConfigs." + mountName + ".mountconversiondeaths") > 0
								&&
								// Has the death count reached the conversion
								// limit?
								NuUltimateMounts.Instance.getMountManager().configPackages.get(mountPackage).getInt("MountConfigs." + mountName + ".mountconversiondeaths") <= mountDeaths
								&& NuUltimateMounts.Instance.getMountManager().configPackages.get(mountPackage).contains("MountConfigs." + mountName + ".conversionmount")) {

							// Loads a new copy of a fresh configuration
							String conversionMount = NuUltimateMounts.Instance.getMountManager().configPackages.get(mountPackage).getString("MountConfigs." + mountName + ".conversionmount");
							// A throwaway config is loaded from the template section, and only the
							// chosen fields are copied over. Owner, inventory, location, package
							// and ids stay as they were. The conversion needs
							// mountconversiondeaths above 0 and no greater than mountDeaths, plus
							// a conversionmount key: with a value of 3, the third death converts.
							Mount_Configuration newMount = new Mount_Configuration();
							newMount.loadConfig(NuUltimateMounts.Instance.getMountManager().configPackages.get(mountPackage), "MountConfigs." + conversionMount);

							// Transfer the new mount settings to our
							// current ones
							mountType = newMount.mountType;
							// Horse appearance is copied only when the new type is HORSE.
							if (mountType == EntityType.HORSE) {
								horseColor = newMount.horseColor;
								horseStyle = newMount.horseStyle;
								horseVariant = newMount.horseVariant;
							}
							mountDeaths = 0; // Start counting deaths for
							// this new mount
							mountName = conversionMount;
							mountDisplayName = newMount.mountDisplayName;
							mountSpeed = newMount.mountSpeed;
							mountHealth = newMount.mountHealth;
							mountJump = newMount.mountJump;
							mountStrength = newMount.mountStrength;
							mountRespawn = newMount.mountRespawn;
							mountFlags = newMount.mountFlags;
						}
					}
				}
			}

		} else {
			// The reference is attached first so the mount's speed is applied to the new entity.
			setMountReference(mount);
			mountUUID = mount.getUniqueId();
		}
	}

	public UUID getOwnerUUID() {
		return ownerUUID;
	}

	public void setOwnerUUID(UUID ownerID) {
		NuUltimateMounts.Instance.getMessagesManager().debugMessage(Level.FINE, "Mount_Configuration.setOwnerUUID(" + ((ownerID == null) ? "null" : ownerUUID) + ")");

		if (ownerID == null)
			ownerUUID = null;
		else
			ownerUUID = ownerID;
	}

	/**
	 * Returns true for a null or empty permission list, or on the first node the player holds. For
	 * example, with ["mounts.gold","mounts.vip"] and only mounts.vip held, the second check
	 * returns true; with neither held, the result is false.
	 */
	public boolean hasPermission(Player player) {
		NuUltimateMounts.Instance.getMessagesManager().debugMessage(Level.FINE, "Mount_Configuration.hasPermission(" + player + ")|Mount:" + ((mountUUID == null) ? "null" : mountUUID)
				+ ")|" + ((ownerUUID == null) ? "null" : ownerUUID.toString()));

		if (mountPermissions == null || mountPermissions.isEmpty()) {
			NuUltimateMounts.Instance.getMessagesManager().debugMessage(Level.FINEST, "Mount_Configuration.hasPermission(" + player + ")|Mount:" + ((mountUUID == null) ? "null" : mountUUID) + ")|"
					+ ((ownerUUID == null) ? "null" : ownerUUID.toString()) + "|NullOrNoPerms");
			return true;
		}

		for (String sPerm : mountPermissions) {
			if (player.hasPermission(sPerm)) {
				NuUltimateMounts.Instance.getMessagesManager().debugMessage(Level.FINEST,	"Mount_Configuration.hasPermission(" + player + "/" + sPerm+ ")|Mount:" + ((mountUUID == null) ? "null" : mountUUID) + ")|"
						+ ((ownerUUID == null) ? "null" : ownerUUID.toString()) + "|NullOrNoPerms");

				return true;
			}
		}

		return false;
	}

	/**
	 * Denies only when wgPlugin exists, refuses the location and the mount has an owner; a mount
	 * without an owner passes.
	 */
	public boolean canAccessInv(Location atLoc) {
		if (NuUltimateMounts.Instance.wgPlugin!=null && !NuUltimateMounts.Instance.wgPlugin.allowedInvAccess(atLoc) && ownerUUID!=null)
			return false;
		return true;
	}
	
	/**
	 * Uses the same rule as canAccessInv, but with the plugin's riding check.
	 */
	public boolean canRide(Location atLoc) {
		if (NuUltimateMounts.Instance.wgPlugin!=null && !NuUltimateMounts.Instance.wgPlugin.allowedToRide(atLoc) && ownerUUID!=null)
			return false;
		return true;
	}
	

	public Entity getMountReference() {
		return mountReference;
	}

	/**
	 * Each non-null entity gets mountSpeed applied through CustomEntity; null just clears the
	 * field.
	 */
	public void setMountReference(Entity mountReference) {
		this.mountReference = mountReference;
		
		if(mountReference == null)
			return;
		
		CustomEntity cMount = new CustomEntity();
		cMount.SetSpeed(this.mountReference, this.mountSpeed);
	}

	/**
	 * Flags are saved by constant name, so renaming or removing a constant makes loadConfig throw
	 * on saved configs that contain it.
	 */
	public enum StatusFlag {
		/* DEATHS */
		Death_Respawn, Death_PermDeath, Death_DropChestInv, Death_DropArmor, Death_DropSaddle, Death_Limit_DropSaddle, Death_Limit_DropArmor, Death_Limit_DropChestInv,
		/* DAMAGE Type */
		Damage_Environment, Damage_Players, Damage_Suffocation, Damage_Drown, Damage_Lava, Damage_Mobs, Damage_Falling,
		/* HORSE ONLY */
		Horse_Sellable, Horse_FeedHeal, Horse_Breed,
		/* Misc */
		Flags_SpawnAtPlayer, Flags_NoSpawnOffline, Flags_Denydespawn, Flags_HideFromShop
	}

	/**
	 * Both a live reference and a task id above 0 are required to count as following.
	 */
	public boolean isFollowing()
	{
		if(mountReference != null && mountFollowTask > 0)
			return true;
		else
			return false;
	}
	
	/**
	 * False cancels a running task and resets the id. True starts a task that repeats every 50
	 * ticks, the first run also after 50, but only when none is running. The owner Player is
	 * looked up once here and captured for every run.
	 */
	@SuppressWarnings("deprecation")
	public void setFollowing(boolean setTo)
	{
		// Stops the follow task, or starts one when none is running
		if(!setTo && mountFollowTask > 0) {
			Bukkit.getServer().getScheduler().cancelTask(this.mountFollowTask);
			this.mountFollowTask = -1;
		}
		if(!setTo || mountFollowTask > 0)
			return;
		
		final Player player = Bukkit.getPlayer(ownerUUID);
		// The returned id is kept so that setFollowing and timerFollowPlayer can cancel the task.
		this.mountFollowTask = Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(NuUltimateMounts.Instance, new BukkitRunnable() {
				@Override
				public void run() {
					timerFollowPlayer(player);
				}
			}, 50, 50);
	}

	/**
	 * Runs on each tick of the follow task. The world check comes first because Bukkit's
	 * distanceSquared throws for locations in different worlds.
	 */
	private void timerFollowPlayer(Player player)
	{
		if(this.mountReference == null || !mountReference.getLocation().getWorld().equals(player.getLocation().getWorld()))
		{
			// A missing entity or a world change ends the task and resets the id, so
			// setFollowing(true) can start a new one.
			Bukkit.getServer().getScheduler().cancelTask(this.mountFollowTask);
			this.mountFollowTask = -1;
			return;
		}
		
			/* Are we too close or too far from the player? */
		double distanceFromPlayer = mountReference.getLocation().distanceSquared(player.getLocation()); 
		
			/* Are we too far from the player? */
		if(distanceFromPlayer > 800)
		{
			// More than 800 squared distance, about 28.3 blocks, ends following rather than
			// catching up.
			Bukkit.getServer().getScheduler().cancelTask(this.mountFollowTask);
			this.mountFollowTask = -1;
			return;
		}
		
			/* Are we already close to the player? if so, stop moving */
		if(distanceFromPlayer < 40)
			return;
		
		// Only between 40 and 800 squared distance, about 6.3 to 28.3 blocks, is the entity given
		// the player's current location as its target.
		CustomEntity cMount = new CustomEntity();
		cMount.SetTarget(this.mountReference, player.getLocation());
	}
}
