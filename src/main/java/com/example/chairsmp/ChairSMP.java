package com.example.chairsmp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * ChairSMP — Bukkit side of the plugin.
 *
 * On enable:
 *   - Registers /chair command and all event listeners.
 *   - Extracts the embedded resource pack files from the JAR to
 *     plugins/ChairSMP/resourcepack/ and bundles them into
 *     plugins/ChairSMP/ChairSMP-resourcepack.zip.
 */
public class ChairSMP extends JavaPlugin {

    /** Resource pack asset files bundled inside this JAR. */
    private static final String[] PACK_ENTRIES = {
        "pack/pack.mcmeta",
        "pack/assets/minecraft/models/item/clock.json",
        "pack/assets/minecraft/models/item/chair.json",
        "pack/assets/minecraft/textures/item/chair.png"
    };

    @Override
    public void onEnable() {
        getLogger().info("ChairSMP has been enabled!");
        // Requires "chair" to be declared in the plugin descriptor, or getCommand returns null.
        getCommand("chair").setExecutor(new ChairCommand(this));
        getServer().getPluginManager().registerEvents(new ChairListener(this), this);
        // Runs on every enable and overwrites the extracted files and the ZIP each time.
        extractResourcePack();
    }

    @Override
    public void onDisable() {
        getLogger().info("ChairSMP has been disabled!");
    }

    // ──────────────────────────────────────────────────────────
    //  RESOURCE PACK HELPERS
    // ──────────────────────────────────────────────────────────

    /**
     * Copies all pack/ entries out of the JAR into
     * plugins/ChairSMP/resourcepack/ and also bundles the same entries into
     * plugins/ChairSMP/ChairSMP-resourcepack.zip.
     */
    private void extractResourcePack() {
        getDataFolder().mkdirs();
        File packFolder = new File(getDataFolder(), "resourcepack");

        // ── 1. Write individual loose files ───────────────────
        for (String entry : PACK_ENTRIES) {
            // entry is like "pack/pack.mcmeta"; strip the leading "pack/"
            String relative = entry.substring("pack/".length());
            File dest = new File(packFolder, relative);
            // Entries sit in nested asset folders, so each file's parent directories are created
            // first.
            dest.getParentFile().mkdirs();

            try (InputStream is = getResource(entry);
                 OutputStream os = new FileOutputStream(dest)) {
                if (is == null) {
                    getLogger().warning("Missing: " + entry);
                    // Leaving through continue still closes both streams opened in the try header.
                    continue;
                }
                is.transferTo(os);
            } catch (IOException e) {
                getLogger().severe("Could not extract " + entry + ": " + e.getMessage());
            }
        }

        // ── 2. Zip the entries up ─────────────────────────────
        File zipFile = new File(getDataFolder(), "ChairSMP-resourcepack.zip");
        // One IOException here abandons the whole ZIP. Loose files already written are kept.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (String entry : PACK_ENTRIES) {
                // Stripping "pack/" puts pack.mcmeta at the ZIP root, where a resource pack
                // expects it.
                String zipPath = entry.substring("pack/".length());
                // Read again from the JAR rather than from the loose files. Missing entries are
                // left out without a warning.
                try (InputStream is = getResource(entry)) {
                    if (is == null) continue;
                    // Each entry is closed before the next putNextEntry.
                    zos.putNextEntry(new ZipEntry(zipPath));
                    is.transferTo(zos);
                    zos.closeEntry();
                }
            }
        } catch (IOException e) {
            getLogger().severe("Could not create resource pack ZIP: " + e.getMessage());
        }

        getLogger().info("=== ChairSMP Resource Pack ===");
        getLogger().info("Folder : plugins/ChairSMP/resourcepack/  (copy into .minecraft/resourcepacks/)");
        getLogger().info("ZIP    : plugins/ChairSMP/ChairSMP-resourcepack.zip  (upload for server resource-pack=)");
    }
}
