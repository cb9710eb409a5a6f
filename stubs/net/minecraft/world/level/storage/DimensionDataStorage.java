// Stand-in for Minecraft 1.21.1's DimensionDataStorage: one SavedData per name, kept in the world's
// data/<name>.dat.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.SharedConstants;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path dataFolder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, n -> read(factory, dataFolder.resolve(n + ".dat")));
    }

    private <T extends SavedData> T read(SavedData.Factory<T> factory, Path file) {
        if (!Files.exists(file)) return factory.constructor().get();
        try (InputStream in = Files.newInputStream(file)) {
            // The tag is handed over as it was read; Minecraft may first upgrade it from its
            // DataVersion with the factory's data fixer.
            return factory.deserializer().apply(NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap()).getCompound("data"), registries);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read saved data " + file, e);
        }
    }

    /** Writes back every instance that is dirty. */
    public void save() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            if (!e.getValue().isDirty()) continue;
            CompoundTag root = new CompoundTag();
            root.put("data", e.getValue().save(new CompoundTag(), registries));
            root.putInt("DataVersion", SharedConstants.getCurrentVersion().getDataVersion().getVersion());
            try {
                Files.createDirectories(dataFolder);
                try (OutputStream out = Files.newOutputStream(dataFolder.resolve(e.getKey() + ".dat"))) {
                    NbtIo.writeCompressed(root, out);
                }
            } catch (IOException ex) {
                // A failed write throws here, unlike Minecraft, which logs the error and carries
                // on.
                throw new UncheckedIOException(ex);
            }
            e.getValue().setDirty(false);
        }
    }
}
