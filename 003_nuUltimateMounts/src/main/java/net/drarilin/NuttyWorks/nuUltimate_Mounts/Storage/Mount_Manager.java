/*
 * Keeps each player's mounts in memory in mountStorage, keyed by owner UUID, and backs each list
 * with one YAML file per owner under the plugin's storage path. Mount packages are YAML files
 * loaded into configPackages under their lowercased base names. onStart schedules a repeating
 * autosave, loads the packages, then scans loaded chunks on a later tick to relink spawned tamed
 * entities to their stored configurations. Entity conversion walks a dotted MountMappings path
 * from most to least specific until a mount name is found. Owner lists are loaded lazily by the
 * lookup methods, written back by saveAll, and may be dropped from memory there.
 */
package net.drarilin.NuttyWorks.nuUltimate_Mounts.Storage;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import net.drarilin.NuttyWorks.nuUltimate_Mounts.NuUltimateMounts;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.Utilities;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Player;
import org.bukkit.entity.Tameable;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class Mount_Manager {
	
	//Start configPackages for lookups
	public HashMap<String,FileConfiguration> configPackages = new HashMap<String,FileConfiguration>();
	
	//Start mountStorage listing.
	public HashMap<UUID,List<Mount_Configuration>> mountStorage = new HashMap<UUID,List<Mount_Configuration>> ();

	//Task ID of the autosave task
	public int saveTask;
	
	//Start up required services and threads.
	public void onStart(){
		//Start storage capabilities
		mountStorage = new HashMap<UUID,List<Mount_Configuration>> ();

		//Start things required for autosave to work.
		saveTask = Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(NuUltimateMounts.Instance, new BukkitRunnable() {

			// Both scheduled tasks run synchronously on the server thread. Autosave first runs 500
			// ticks after start, then every saveInterval ticks.
			@Override
			public void run() {
				// saveAll may still drop owner entries from memory when none of their mounts was
				// removed recently or is spawned.
				saveAll(false);
			} 
		}, 500, NuUltimateMounts.Instance.saveInterval);
		
		//Load the configuration packages 
		loadPackages();
		
		//Kick off Initial mount reference load
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(NuUltimateMounts.Instance, new BukkitRunnable() {
			@Override
			public void run() {
				// Scheduled with no delay, so the chunk scan runs on a later server tick rather
				// than inside onStart.
				InitialChunkSearch();
			}
		}); 
				
	}
	
	//Stop services and threads.
	public void onStop(){
		// Cancelled before the final save so the repeating autosave cannot run again after the
		// shutdown save.
		Bukkit.getServer().getScheduler().cancelTask(saveTask);
		
		//Save all loaded configurations
		saveAll(true);
	}
	
	//Load mount packages into memory
	public void loadPackages() {
		//Get list of packages
		File [] configFiles = NuUltimateMounts.Instance.packagesPath.listFiles(new FileFilter()
	    {
	        @Override
	        public boolean accept(File file)
	        {
	            // The suffix test is case-sensitive. "Horses.yml" is accepted and stored as
	            // "horses", while "Horses.YML" is skipped.
	            return file.getName().endsWith(".yml");
	        }
	    });
		
        for ( final File ymlFile : configFiles) {
        	FileConfiguration oConfig = Utilities.loadConfiguration(ymlFile);
        	// A file the loader returns null for is only reported; the remaining files still load.
        	if (oConfig == null) {
				 NuUltimateMounts.Instance.getMessagesManager().consoleMessage(Messages_Manager.Console_Messages.plugin_pkgfail,ymlFile.getName().toLowerCase().replace(".yml", ""));
    		}else {
    			// The map is never cleared here, so a later file with the same lowercased name
    			// replaces an earlier entry. Calling loadPackages again overlays the existing
    			// entries.
    			configPackages.put(ymlFile.getName().toLowerCase().replace(".yml", ""), oConfig);
    			NuUltimateMounts.Instance.getMessagesManager().consoleMessage(Messages_Manager.Console_Messages.plugin_pkgload,ymlFile.getName().toLowerCase().replace(".yml", ""));
    		}
        }
		
	}
	
	/**
	 * For each tamed entity in every loaded chunk of every world, finds the stored configuration
	 * by owner UUID and entity UUID. It re-attaches the entity reference and copies stored
	 * inventory slots 0 and 1 back onto the entity. getPlayerMount reads the owner's file into
	 * mountStorage as a side effect, so owners of spawned mounts are held in memory afterwards.
	 */
	private void InitialChunkSearch() {
        for(World world : Bukkit.getServer().getWorlds()) {
            for(Chunk thisChunk : world.getLoadedChunks()) {
                Entity[] entities = thisChunk.getEntities();
                for (Entity oEntity : entities) {
                    if (oEntity instanceof Tameable) {
                    	// Tameable entities with no owner are skipped; only owned ones can match a
                    	// stored mount.
                    	if (((Tameable) oEntity).getOwner() != null) {
	                        UUID mountOwner = ((Tameable) oEntity).getOwner().getUniqueId();
	                        UUID mountID = oEntity.getUniqueId();

	                        Mount_Configuration mountConfig = NuUltimateMounts.Instance.getMountManager().getPlayerMount(mountOwner, mountID);
	                        if (mountConfig != null) {
	                        	mountConfig.setMountReference(oEntity);
	                        	if (oEntity instanceof InventoryHolder) {
	                        		// Only the first two slots are restored, so the stored array
	                        		// must hold at least two elements.
	                        		if (mountConfig.mountInventory != null) {
	                        			((InventoryHolder) oEntity).getInventory().setItem(0, mountConfig.mountInventory[0]);
										((InventoryHolder) oEntity).getInventory().setItem(1, mountConfig.mountInventory[1]);
	                        		}
	                            }
	                        }
                    	}
                    }
                }
            }
        }
    }
	
	/**
	 * Returns the string list at MountConfigs.<mountName>.mountdescription. packageName is looked
	 * up as given, so it must already be lowercase to match the stored keys. A missing mount or
	 * description returns a new empty list. A missing package also logs the package-missing
	 * console message.
	 */
	public List<String> getMountDesc(String packageName, String mountName) {
		if (configPackages.containsKey(packageName)) {
			if (configPackages.get(packageName).contains("MountConfigs." + mountName)) {
				if (configPackages.get(packageName).contains("MountConfigs." + mountName + ".mountdescription")) {
					return configPackages.get(packageName).getStringList("MountConfigs." + mountName + ".mountdescription");
				} else {
					return new ArrayList<String>();
				}
			}else {
				return new ArrayList<String>();
			}
		} else {
			NuUltimateMounts.Instance.getMessagesManager().consoleMessage(Messages_Manager.Console_Messages.worldguard_pkgmissing, packageName);
			return new ArrayList<String>();
		}
	}

	/**
	 * Starts from a default head texture string, replaces it according to the horse variant, and
	 * for plain horses also by color. A package mount's mountheadtexture then overrides the
	 * result. Only mounts of type HORSE enter the switch; other types keep the first default.
	 * Example: a MULE-variant horse gets the MULE string unless its package mount defines
	 * mountheadtexture.
	 */
	public String getMountHead(Mount_Configuration mountConfig) {
		String defaultTexture = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNWQ2ZGFhMzRiYzY4ZmU0NmJhM2EyYTJkNDcyOGI2ODAzMDUyMTIxYTRmNzg2ZTZkODRhNjM0MzdhZmQ1OGQ2ZSJ9fX0=";

		// Colors not listed below keep the initial default.
		if (mountConfig.mountType == EntityType.HORSE) {
			switch(mountConfig.horseVariant) {
			case HORSE:
				switch(mountConfig.horseColor) {
				case WHITE:
					defaultTexture = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZTkwODY2ZGZhNjRhZTQwYjFkYjNkNzc1OTRhZDBkZTg5ZTM4YmVmNmRiYWJjNGRlMjJiMmYxNTQ3NmU5MiJ9fX0=";
					break;
				case CREAMY:
					defaultTexture = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNWQ2ZGFhMzRiYzY4ZmU0NmJhM2EyYTJkNDcyOGI2ODAzMDUyMTIxYTRmNzg2ZTZkODRhNjM0MzdhZmQ1OGQ2ZSJ9fX0=";
					break;
				case CHESTNUT:
					defaultTexture = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYmRhODA3YTQ1MjhjMTY1YjgzMmI0ZjFkNzQ2ODAxMDFiYTlmMWFlNzRkZTVhNTM4OTMyYzFlMzYzZDc4NyJ9fX0=";
					break;
				case BROWN:
					defaultTexture = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNWQ2ZGFhMzRiYzY4ZmU0NmJhM2EyYTJkNDcyOGI2ODAzMDUyMTIxYTRmNzg2ZTZkODRhNjM0MzdhZmQ1OGQ2ZSJ9fX0=";
					break;
				case BLACK:
					defaultTexture = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZGVkMzliMTY3OTE5MjI3NTEzYmMyNmE1OTFkOTIxZDk5MTFjMDZlOThmYzQyOTBiNTQ1NWU3ZWRlNmFlIn19fQ==";
					break;
				case GRAY:
					defaultTexture = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNDE0Yjc5ZGNmNDExZjZlOGQ0OGI0ZDQ4NjczMjExOGQ2YWNiZTVhYmNjYTVhMjFhZTVhYzgxNzRiZmYzNyJ9fX0=";
					break;
				case DARK_BROWN:
					defaultTexture = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNWQ2ZGFhMzRiYzY4ZmU0NmJhM2EyYTJkNDcyOGI2ODAzMDUyMTIxYTRmNzg2ZTZkODRhNjM0MzdhZmQ1OGQ2ZSJ9fX0=";
					break;
				default:
					break;
				}
				break;
			case DONKEY:
				defaultTexture = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZGZiNmMzYzA1MmNmNzg3ZDIzNmEyOTE1ZjgwNzJiNzdjNTQ3NDk3NzE1ZDFkMmY4Y2JjOWQyNDFkODhhIn19fQ==";
				break;
			case MULE:
				defaultTexture = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMzZmY2QzZWMzYmM4NGJhZmI0MTIzZWE0Nzk0NzFmOWQyZjQyZDhmYjljNWYxMWNmNWY0ZTBkOTMyMjYifX19";
				break;
			case UNDEAD_HORSE:
				defaultTexture = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMTViNmI1ODI1NGVhMjAyNjc1N2U4ZDhiYTU5M2Q1ZjhmZGI5NTliZjQ4OWVkNDk5MjZmY2JhZTI3NDI5NWEifX19";
				break;
			case SKELETON_HORSE:
				defaultTexture = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNWNkNzEzYzVmNWU0NmRhNDM2YThmNTRiNTIzZDQzYWYyOWY3YWU4ZmIxODQ3OTJjY2E3M2IxNzE3ZmVhYTYxIn19fQ==";
				break;
			default:
				defaultTexture = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNWQ2ZGFhMzRiYzY4ZmU0NmJhM2EyYTJkNDcyOGI2ODAzMDUyMTIxYTRmNzg2ZTZkODRhNjM0MzdhZmQ1OGQ2ZSJ9fX0=";
				break;
			}
		}
		
		// The package key is used exactly as stored on the configuration. An unknown package logs
		// and falls back to the computed default.
		if (configPackages.containsKey(mountConfig.mountPackage)) {
			if (configPackages.get(mountConfig.mountPackage).contains("MountConfigs." + mountConfig.mountName)) {
				if (configPackages.get(mountConfig.mountPackage).contains("MountConfigs." + mountConfig.mountName + ".mountheadtexture")) {
					return configPackages.get(mountConfig.mountPackage).getString("MountConfigs." + mountConfig.mountName + ".mountheadtexture");
				} else {
					return defaultTexture;
				}
			}else {
				return defaultTexture;
			}
		} else {
			NuUltimateMounts.Instance.getMessagesManager().consoleMessage(Messages_Manager.Console_Messages.worldguard_pkgmissing, mountConfig.mountPackage);
			return defaultTexture;
		}
	}
	
	/**
	 * Builds a fresh Mount_Configuration for an entity without storing it anywhere. For a horse,
	 * the path is MountMappings.<type>.<variant>.<color>.<style>, e.g.
	 * "MountMappings.HORSE.HORSE.WHITE.WHITE_DOTS". When that key has no mountname, the last
	 * segment is dropped: …HORSE.HORSE.WHITE, then MountMappings.HORSE.HORSE, then
	 * MountMappings.HORSE, then MountMappings. Then it returns null because no dot remains. Every
	 * shortening is logged as a debug message.
	 */
	public Mount_Configuration getEntityMountConfig(Entity targetEntity, Player player, String mountPackage) {
		if (!configPackages.containsKey(mountPackage.toLowerCase())) {
			NuUltimateMounts.Instance.getMessagesManager().consoleMessage(Messages_Manager.Console_Messages.worldguard_pkgmissing, mountPackage);
			return null;
		}
		// Non-horse entities keep an empty path, so only the key ".mountname" is tried. Since ""
		// holds no dot, they get null unless that key has a value.
		String packagePath = "";
		if (targetEntity instanceof Horse) {
			Horse entityHorse = (Horse)targetEntity;
			packagePath = "MountMappings." + targetEntity.getType().toString() + "." + entityHorse.getVariant().toString() + "." + entityHorse.getColor().toString() + "." + entityHorse.getStyle().toString();
		}
		
		// Each pass either returns or removes one dotted segment, so the loop ends after at most
		// one pass per segment.
		while(true) {
			
			// A missing key yields the empty default, which counts as no match and leads to
			// shortening the path.
			if(configPackages.get(mountPackage.toLowerCase()).getString(packagePath + ".mountname", "") !="") {
				Mount_Configuration newMount = new Mount_Configuration();
				// The mapping leaf only names a mount. Its settings are read from
				// MountConfigs.<mountname> in the same package.
				newMount.loadConfig(configPackages.get(mountPackage.toLowerCase()), "MountConfigs." + configPackages.get(mountPackage.toLowerCase()).get(packagePath + ".mountname", ""));
				newMount.mountPackage = mountPackage.toLowerCase();
				newMount.mountName = configPackages.get(mountPackage.toLowerCase()).getString(packagePath + ".mountname", "");
				newMount.setMount(targetEntity);
				newMount.setOwnerUUID(player.getUniqueId());
				newMount.mountType = targetEntity.getType();
				if (targetEntity instanceof InventoryHolder) {
					InventoryHolder holderEntity = (InventoryHolder) targetEntity;
					// When the loaded configuration already has an inventory array, only entity
					// slots holding a non-air item overwrite it, so configured items survive where
					// the entity slot is empty. The configured array must be at least as long as
					// the entity's contents.
					if (newMount.mountInventory != null) {
						ItemStack[] mountInventory = holderEntity.getInventory().getContents();
						for(int nCnt = 0;nCnt <mountInventory.length;nCnt++) {
							if ((mountInventory[nCnt] != null) && (mountInventory[nCnt].getType() != Material.AIR)) {
								newMount.mountInventory[nCnt] = mountInventory[nCnt];
							}
						}
					}else {
						// With no configured inventory, the entity's whole contents array is
						// taken, empty slots included.
						newMount.mountInventory = holderEntity.getInventory().getContents();
					}
					
					
				}
				// Appearance is copied from the live horse, so it reflects the entity even when a
				// shorter mapping path matched.
				if (targetEntity instanceof Horse) {
					newMount.horseColor = ((Horse) targetEntity).getColor();
					newMount.horseVariant = ((Horse) targetEntity).getVariant();
					newMount.horseStyle = ((Horse)targetEntity).getStyle();
				}
				return newMount;
			} else {
				if(!packagePath.contains(".")) {
					NuUltimateMounts.Instance.getMessagesManager().consoleMessage(Messages_Manager.Console_Messages.plugin_debug, packagePath);
					return null;
				}else {
					packagePath = packagePath.substring(0,packagePath.lastIndexOf("."));
					NuUltimateMounts.Instance.getMessagesManager().consoleMessage(Messages_Manager.Console_Messages.plugin_debug, packagePath);
				}
			}
		}
		
	}
	
	/**
	 * Same mapping lookup as getEntityMountConfig, but it also applies configured health and jump
	 * strength to a horse and appends the result to the owner's list in mountStorage. It records
	 * the price paid: a configured sale amount of 250.0 becomes mountPurchasedAmount 250.0, and
	 * the sale amount becomes 0.0. Unlike addPlayerMount, it does not call loadPlayerMounts first;
	 * the owner's list is created here if none is in memory.
	 */
	public Mount_Configuration convertEntityToMountConfig(Entity targetEntity, Player player, String mountPackage){
		if (!configPackages.containsKey(mountPackage.toLowerCase())) {
			NuUltimateMounts.Instance.getMessagesManager().consoleMessage(Messages_Manager.Console_Messages.worldguard_pkgmissing, mountPackage);
			return null;
		}
		String packagePath = "";
		if (targetEntity instanceof Horse) {
			Horse entityHorse = (Horse)targetEntity;
			packagePath = "MountMappings." + targetEntity.getType().toString() + "." + entityHorse.getVariant().toString() + "." + entityHorse.getColor().toString() + "." + entityHorse.getStyle().toString();
		}
		
		while(true) {
			// A missing key gives the empty default, which means no match at this depth.
			if(configPackages.get(mountPackage.toLowerCase()).getString(packagePath + ".mountname", "") !="") {
				Mount_Configuration newMount = new Mount_Configuration();
				newMount.loadConfig(configPackages.get(mountPackage.toLowerCase()), "MountConfigs." + configPackages.get(mountPackage.toLowerCase()).get(packagePath + ".mountname", ""));
				newMount.mountPackage = mountPackage.toLowerCase();
				newMount.mountName = configPackages.get(mountPackage.toLowerCase()).getString(packagePath + ".mountname", "");
				newMount.setMount(targetEntity);
				newMount.setOwnerUUID(player.getUniqueId());
				newMount.mountType = targetEntity.getType();
				// The order matters: the sale amount is copied into the purchased amount before
				// being zeroed.
				newMount.mountPurchasedAmount = newMount.mountSaleAmount;
				newMount.mountSaleAmount = 0.0;
				if (targetEntity instanceof InventoryHolder) {
					InventoryHolder holderEntity = (InventoryHolder) targetEntity;
					if (newMount.mountInventory != null) {
						ItemStack[] mountInventory = holderEntity.getInventory().getContents();
						for(int nCnt = 0;nCnt <mountInventory.length;nCnt++) {
							if ((mountInventory[nCnt] != null) && (mountInventory[nCnt].getType() != Material.AIR)) {
								newMount.mountInventory[nCnt] = mountInventory[nCnt];
							}
						}
					}else {
						newMount.mountInventory = holderEntity.getInventory().getContents();
					}
				}
				// Maximum health is set before current health, because Bukkit rejects a health
				// value above the current maximum. Raising a horse to 30 only works once the
				// maximum is 30.
				if (targetEntity instanceof Horse) {
					newMount.horseColor = ((Horse) targetEntity).getColor();
					newMount.horseVariant = ((Horse) targetEntity).getVariant();
					newMount.horseStyle = ((Horse)targetEntity).getStyle();
					((Horse) targetEntity).setMaxHealth(newMount.mountHealth);
					((Horse) targetEntity).setHealth(newMount.mountHealth);
					((Horse) targetEntity).setJumpStrength(newMount.mountJump);
					
				}
				// The mount joins the in-memory list only; the owner's file changes at the next
				// saveAll.
				if (mountStorage.containsKey(player.getUniqueId())) {
					mountStorage.get(player.getUniqueId()).add(newMount);
				} else {
					List<Mount_Configuration> playerMounts = new ArrayList<Mount_Configuration>();
					playerMounts.add(newMount);
					mountStorage.put(player.getUniqueId(), playerMounts);
				}
				return newMount;
			} else {
				if(!packagePath.contains(".")) {
					NuUltimateMounts.Instance.getMessagesManager().consoleMessage(Messages_Manager.Console_Messages.plugin_debug, packagePath);
					return null;
				}else {
					packagePath = packagePath.substring(0,packagePath.lastIndexOf("."));
					NuUltimateMounts.Instance.getMessagesManager().consoleMessage(Messages_Manager.Console_Messages.plugin_debug, packagePath);
				}
			}
		}
	}
	
	/**
	 * Loads the owner's stored mounts first. loadPlayerMounts skips the file once a list exists,
	 * so a list started here without loading would leave the stored mounts unread.
	 */
	public Mount_Configuration addPlayerMount(Mount_Configuration mountConfig, Player player){
			loadPlayerMounts(player.getUniqueId());
			mountConfig.setOwnerUUID(player.getUniqueId());
			if (mountStorage.containsKey(player.getUniqueId())) {
				mountStorage.get(player.getUniqueId()).add(mountConfig);
			} else {
				List<Mount_Configuration> playerMounts = new ArrayList<Mount_Configuration>();
				playerMounts.add(mountConfig);
				mountStorage.put(player.getUniqueId(), playerMounts);
			}
			
			return mountConfig;
	}
	
	//Save all loaded mount storage files
	public void saveAll(Boolean forceUnload) {
		// For each owner, an empty list deletes the file. A non-empty list deletes and rewrites
		// the file from an empty configuration, numbering mounts 1, 2, 3 in list order. The entry
		// is removed from memory only when no mount was removed under 160 seconds ago, none has a
		// live mount UUID, and the write succeeded. Each owner is wrapped in its own try, so one
		// failure does not stop the others.
		NuUltimateMounts.Instance.getMessagesManager().debugMessage(Level.INFO, "Mount_Manager.saveAll");
		// Entries are removed through the iterator so the map can shrink while it is being walked.
		Iterator<Map.Entry<UUID, List<Mount_Configuration>>> it = mountStorage.entrySet().iterator();
		 while (it.hasNext()) {
			 try {
				Map.Entry<UUID, List<Mount_Configuration>> pair = it.next();
		        //Check user data storage, to force delete file
		        if (pair.getValue().size() == 0) {
		        	// The entry stays in mountStorage with its empty list, so later lookups use
		        	// that list and do not read the file.
		        	File mountFile = new File (NuUltimateMounts.Instance.storagePath, pair.getKey().toString());
		        	mountFile.delete();
		        }else {
			        //Assume we can purge the loaded configuration. If any horse has been removed for less than 160 seconds
			        //or is still spawned, we must keep the configuration in memory too.
			        Boolean bUnload = true;
			         
			        //Delete the existing file, it is rewritten below.
			        File mountFile = new File (NuUltimateMounts.Instance.storagePath, pair.getKey().toString());
			        if (mountFile.exists()) 
			        {
			            mountFile.delete();
			        }

			        //Start from an empty configuration backed by the mount file
			        FileConfiguration mountConfig = YamlConfiguration.loadConfiguration(mountFile);
		
			        // Numbering starts at 1 and has no gaps, matching the loaders that scan from
			        // "1" and stop at the first missing index.
			        int nCnt = 1;
			        
			        //Save all loaded users horses to the reloaded file
			        for (Mount_Configuration userHorse : pair.getValue()) {
			            //Save information to file.
			        	userHorse.saveConfig(mountConfig, Integer.toString(nCnt));

			            //Keep the configuration loaded if a horse was removed recently or is still spawned.
			            if (userHorse.mountRemoved != null && (new Date().getTime() - userHorse.mountRemoved.getTime()) / 1000 < 160)
			                bUnload = false;
			            else if (userHorse.getMountUUID() != null)
			                bUnload = false;
			            // Example of the age check above: removed 159.9 seconds ago gives 159
			            // after integer division, which is under 160 and keeps the list. Removed
			            // 200 seconds ago with no mount UUID allows unloading.
			            nCnt = nCnt + 1;
			        }

			        //Save Updated Configuration
			        try {
			        	// Writes the sections numbered above to the file deleted earlier.
			        	mountConfig.save(mountFile);
			        } catch (IOException e) {
			        	NuUltimateMounts.Instance.getMessagesManager().consoleMessage(Messages_Manager.Console_Messages.plugin_savingerror, pair.getKey().toString());
			        	//The file is gone, so the mounts stay in memory for the next save.
			        	bUnload = false;
			        }

			        //Clean up the config if all horses are unloaded.
			        if (bUnload ) 
			            it.remove();
		        }
			 } catch (Exception e) {
				//The mounts stay in memory for the next save.
				NuUltimateMounts.Instance.getMessagesManager().consoleMessage(Messages_Manager.Console_Messages.plugin_savingerror, e.toString());
			 }
	    }
	}
	
	//Load Player Mounts from file to memory
	public void loadPlayerMounts(UUID ownerUUID) {
		//If users horse list already loaded - return no need to continue.
		if (mountStorage.containsKey(ownerUUID))
		    return;

		//if file not existing, return nothing.
		if (!(new File(NuUltimateMounts.Instance.storagePath, ownerUUID.toString()).exists()))
		    return;

		//Reload the configuration to check for functions.
		File mountFile = new File(NuUltimateMounts.Instance.storagePath, ownerUUID.toString());
		// Only runs when the owner has no list in memory, so in-memory changes always take
		// precedence over the file. Sections "1", "2", … are read while "<n>.owneruuid" exists,
		// stopping at the first gap or after 499. A file without "1.owneruuid" leaves the owner
		// absent from the map.
		FileConfiguration mountConfig = YamlConfiguration.loadConfiguration(mountFile);

		//Assuming we can load and process the file, allow up to 499 horses per user.
		for (int nCnt = 1; nCnt < 500; nCnt++)
		{
		    //Check Horse Index Exists
		    if (mountConfig.contains(Integer.toString(nCnt) + ".owneruuid"))
		    {
		        //This is an actual user horse, load it.
		        Mount_Configuration userHorse = new Mount_Configuration();
		        // The section path is just the index, so a mount's keys sit under "<n>." in the
		        // owner file.
		        userHorse.loadConfig(mountConfig, Integer.toString(nCnt));

		        //Not in dictionary table - lets create it.
		        if (mountStorage.get(ownerUUID) == null)
		        {
		            List<Mount_Configuration> mountList = new ArrayList<Mount_Configuration>();
		            mountList.add(userHorse);
		            mountStorage.put(ownerUUID, mountList);
		        }
		        else
		            mountStorage.get(ownerUUID).add(userHorse);               
		        
		    }
		    else
		    {
		        //Code is finished gathering user horses
		        break;
		    }
		}
	}
	
	//Remove mount from player reference
	public void removePlayerMount(UUID ownerUUID, Mount_Configuration mountConfig) {
		// Does nothing when the owner's list is not in memory or lacks the configuration. The file
		// reflects the removal only after the next saveAll.
		if (mountStorage.containsKey(ownerUUID)) {
			if (mountStorage.get(ownerUUID).contains(mountConfig)) {
				mountStorage.get(ownerUUID).remove(mountConfig);
			}
		}
		
	}
	
	/**
	 * Loads the new owner's file first, so the moved mount is appended to their stored mounts
	 * instead of hiding them. The previous owner's menu is closed if they are online. The previous
	 * owner's list must already be in mountStorage, because the mount is removed from it directly.
	 */
	public void switchMountOwner(UUID ownerUUID, Mount_Configuration mountConfig, UUID newOwner) {
		//Ensure configuration for new owner is loaded (if it exists).
		loadPlayerMounts(newOwner);
			
		//New Owner configuration not set - lets create one and add it to the owner dictionary
		if ( !mountStorage.containsKey(newOwner)) {
		    // The new owner has neither a list in memory nor a file with mounts, so the list
		    // starts with just this mount.
		    List<Mount_Configuration> mountCfgLst = new ArrayList<Mount_Configuration>();
		    mountCfgLst.add(mountConfig);
		    
		    mountConfig.setOwnerUUID(newOwner); 
		    if (Bukkit.getPlayer(ownerUUID) != null) {
		    	NuUltimateMounts.Instance.getPlayerMenus().ClosePlayerMenu(Bukkit.getPlayer(ownerUUID));
		    }
		    
		    mountStorage.get(ownerUUID).remove(mountConfig);
		    mountStorage.put(newOwner, mountCfgLst);
		} else {
		    //If the owner has a player specific menu - lets close it.
			if (Bukkit.getPlayer(ownerUUID) != null) {
			    NuUltimateMounts.Instance.getPlayerMenus().ClosePlayerMenu(Bukkit.getPlayer(ownerUUID));
			}
			
		    mountConfig.setOwnerUUID(newOwner); 
		    mountStorage.get(ownerUUID).remove(mountConfig);
		    mountStorage.get(newOwner).add(mountConfig);
		}
	}
	

	
	/**
	 * Finds a mount by its configuration UUID after loading the owner. It returns null when the
	 * owner has no mounts or none match. Entries without a configuration UUID are skipped.
	 */
	public Mount_Configuration getPlayerMountUUID(UUID ownerUUID, UUID configUUID) {
		loadPlayerMounts(ownerUUID);

		if (!mountStorage.containsKey(ownerUUID))
			return null;

		for (Mount_Configuration userHorse: mountStorage.get(ownerUUID)) {
			if (userHorse.configUUID == null)
				continue;

			if (userHorse.configUUID.equals(configUUID))
				return userHorse;
		}
			
		return null;
	}
	
	/**
	 * Finds a mount by the UUID of its live entity. When the owner has no list in memory, it logs
	 * a debug line and reads the owner file with the same 1–499 section scan as loadPlayerMounts.
	 * Mounts with no live entity UUID are skipped, so only spawned mounts can match.
	 */
	public Mount_Configuration getPlayerMount(UUID ownerUUID, UUID mountUUID) {
		
		if (!mountStorage.containsKey(ownerUUID)) {
			NuUltimateMounts.Instance.getMessagesManager().consoleMessage(Messages_Manager.Console_Messages.plugin_debug, "Player config loaded (" +ownerUUID +")");
			//Load the player's mounts from file if it exists.
			if ((new File(NuUltimateMounts.Instance.storagePath, ownerUUID.toString()).exists())) {
				//Reload the configuration to check for functions.
				File mountFile = new File(NuUltimateMounts.Instance.storagePath, ownerUUID.toString());
				FileConfiguration mountConfig = YamlConfiguration.loadConfiguration(mountFile);
				for (int nCnt = 1;nCnt < 500; nCnt++ ) {
				    //Check Horse Index Exists
				    if (mountConfig.contains(Integer.toString(nCnt) + ".owneruuid")) {
				        //This is an actual user horse, load it.
				        Mount_Configuration userHorse = new Mount_Configuration();
				        userHorse.loadConfig(mountConfig, Integer.toString(nCnt));
				        //Not in dictionary table - lets create it.
				        if (!mountStorage.containsKey(ownerUUID)) {
				            List<Mount_Configuration> mounts = new ArrayList<Mount_Configuration>();
				            mounts.add(userHorse);
				            mountStorage.put(ownerUUID, mounts);
				        }else {
				            mountStorage.get(ownerUUID).add(userHorse);
				        }
				               
				        
				    }else {
				        //Code is finished gathering user horses
				        break;
				    }
				}
			}
		}
		if (mountStorage.containsKey(ownerUUID)) {
			for (Mount_Configuration userHorse: mountStorage.get(ownerUUID)) {
				if (userHorse.getMountUUID() == null)
					continue;
	
				if (userHorse.getMountUUID().equals(mountUUID))
					return userHorse;
			}
		}
		return null;
	}
	
	/**
	 * Returns true when the owner's mount count is at or above their limit. Example: a limit of 3
	 * with 3 stored mounts returns true. An owner with no list, even after loading, returns false.
	 */
	public Boolean playerAtMountLimit(UUID playerID) {
		if (mountStorage.get(playerID) == null)
			loadPlayerMounts(playerID);

		//No mount list means the player has no mounts
		if (mountStorage.get(playerID) != null) {
			if (playerMountLimit(playerID) <= mountStorage.get(playerID).size()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts at 1 and checks permissions "<permissionBase>limit.1" through "limit.5" in ascending
	 * order, so the highest granted one wins. Granting limit.2 and limit.4 gives 4. Only limit.7
	 * gives 1, since it is never checked. The player must be online, because the permission checks
	 * use the object returned by getPlayer.
	 */
	public int playerMountLimit(UUID playerID) {
		Player oPlayer = Bukkit.getServer().getPlayer(playerID);
		int nMountLimit = 1;

		for (int nCnt = 1;nCnt < 6; nCnt++)
			if (oPlayer.hasPermission(NuUltimateMounts.Instance.permissionBase + "limit." + nCnt))
				nMountLimit = nCnt;

		NuUltimateMounts.Instance.getMessagesManager().debugMessage(Level.FINEST, "Mount_Manager.playerMountLimit()|Player[" + oPlayer.getName() + "]|Limit[" + nMountLimit + "]");
		
		return nMountLimit;
	}	
}
