package net.minecraft.server;

import java.nio.file.Path;

/** Stand-in for Minecraft's server: only the folder it runs in. */
public class MinecraftServer {
    private final Path serverDirectory;

    public MinecraftServer(Path serverDirectory) {
        this.serverDirectory = serverDirectory;
    }

    public Path getServerDirectory() {
        return serverDirectory;
    }
}
