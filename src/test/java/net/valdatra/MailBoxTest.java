/*
 * Checks the plug-in end to end. Each test starts a fresh ConsoleServer on an empty temporary
 * folder and feeds it console lines such as join, give, click, look and player commands. It then
 * asserts on what those lines printed and on the YAML files written under plugins/ItemMailBox.
 * Click and look numbers are raw slots: the open screen's top inventory comes first and the
 * player's own inventory follows, so on a 27-slot screen raw slot 27 is own slot 0.
 */
package net.valdatra;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import console.ConsoleServer;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the plug-in through the console server, as players and an admin would. */
class MailBoxTest {

    @TempDir
    File dir;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private ConsoleServer server;

    @BeforeEach
    void start() throws Exception {
        // The constructor makes this the current server, which the stub Bukkit methods reach;
        // UTF-8 keeps characters such as ✉ intact for the assertions.
        server = new ConsoleServer(dir, new PrintStream(buffer, true, StandardCharsets.UTF_8));
        server.start();
    }

    /** Runs the lines and returns what they printed. */
    private String run(String... lines) {
        // Dropping earlier output makes each call return only what its own lines printed.
        buffer.reset();
        for (String line : lines) server.run(line);
        return buffer.toString(StandardCharsets.UTF_8);
    }

    private Path plugin(String file) {
        return dir.toPath().resolve("plugins/ItemMailBox/" + file);
    }

    private String mailbox(String name) throws IOException {
        // A fresh Player is built only for its UUID, so this expects the same name to give the
        // same UUID as the player who joins.
        return Files.readString(plugin("mailboxes/" + new Player(name).getUniqueId() + ".yml"));
    }

    /** Writes a mailbox of stone stacks of 1, 2, 3… before the owner opens it. */
    private void writeMail(String name, int count) throws IOException {
        StringBuilder yaml = new StringBuilder("items:\n");
        // With count 2 this writes '0' as STONE amount 1 and '1' as STONE amount 2.
        for (int i = 0; i < count; i++) yaml.append("  '").append(i).append("': {type: STONE, amount: ").append(i + 1).append("}\n");
        Files.writeString(plugin("mailboxes/" + new Player(name).getUniqueId() + ".yml"), yaml);
    }

    /** Sets one top-level key of config.yml and reloads it as the console. */
    private void config(String key, String value) throws IOException {
        Path file = plugin("config.yml");
        // The multiline pattern replaces only a whole line that starts with the key, so indented
        // keys of the same name stay as they are; a key not in the file changes nothing.
        Files.writeString(file, Files.readString(file).replaceAll("(?m)^" + key + ":.*$", key + ": " + value));
        // The console sender has every permission, so the reload always runs.
        assertTrue(run("/mailbox reload").contains("Config reloaded."));
    }

    @Test
    void startLoadsPluginAndWritesDefaultConfig() throws IOException {
        assertTrue(Files.readString(plugin("config.yml")).contains("messages:"));
        // /mail reaches the command only as an alias listed in plugin.yml.
        assertTrue(run("join Alice", "Alice /mail", "look Alice").contains("view: ✉ Your Mailbox"));
    }

    @Test
    void sendDeliversStacksAndTellsBothPlayers() throws IOException {
        // Raw slots 27 and 28 are Alice's own slots 0 and 1, which hold the diamonds and the gold;
        // each click moves one stack into the send screen.
        run("join Alice", "join Bob", "give Alice DIAMOND 5", "give Alice GOLD_INGOT 3",
                "Alice /mailbox send Bob", "click Alice 27", "click Alice 28");
        String out = run("click Alice 22");
        assertTrue(out.contains("[Alice] [MailBox] Sent 2 stack(s) to Bob."), out);
        assertTrue(out.contains("[Bob] [MailBox] You have new mail!"), out);
        assertTrue(mailbox("Bob").contains("type: DIAMOND") && mailbox("Bob").contains("type: GOLD_INGOT"));
        out = run("look Alice");
        assertFalse(out.contains("DIAMOND") || out.contains("GOLD_INGOT"), out);
    }

    @Test
    void sendScreenGivesItemsBackOnCancelAndClose() {
        run("join Alice", "join Bob", "give Alice DIAMOND 5", "Alice /mailbox send Bob");
        // Slot 22 is the send button, and with nothing placed it refuses.
        assertTrue(run("click Alice 22").contains("There are no items to send."));
        // Slot 24 cancels and hands the placed stack back to own slot 0.
        assertTrue(run("click Alice 27", "click Alice 24", "look Alice").contains("0: DIAMOND x5"));
        String out = run("Alice /mailbox send Bob", "click Alice 27", "close Alice", "look Alice");
        // Closing also returns the items and leaves no screen open, so look prints no view line.
        assertTrue(out.contains("0: DIAMOND x5") && !out.contains("view:"), out);
    }

    @Test
    void claimMovesMailToInventoryUnlessFull() throws IOException {
        writeMail("Bob", 2);
        String out = run("join Bob", "Bob /mailbox", "click Bob 0", "look Bob");
        assertTrue(out.contains("Claimed STONE") && out.endsWith("inventory of Bob:\n  0: STONE x1\n"), out);
        assertFalse(mailbox("Bob").contains("amount: 1\n"));
        // Adding 2302 more stone leaves room for just one. Claiming the stack of 2 moves one
        // stone, reports a full inventory, and the file keeps a stack of 1.
        out = run("give Bob STONE 2302", "click Bob 0");
        assertTrue(out.contains("Your inventory is full."), out);
        assertTrue(mailbox("Bob").contains("amount: 1\n") && !mailbox("Bob").contains("amount: 2"));
    }

    @Test
    void fiftyItemsMakeTwoPages() throws IOException {
        writeMail("Bob", 50);
        assertTrue(run("join Bob", "Bob /mailbox", "look Bob").contains("50: ARROW x1 \"Next Page\""));
        String out = run("click Bob 50", "look Bob");
        // A page holds 45 items, so page two shows amounts 46 to 50 in slots 0 to 4. It has
        // Previous at slot 48 and no Next at slot 50.
        assertTrue(out.contains("0: STONE x46") && out.contains("4: STONE x50") && !out.contains("  5: "), out);
        assertTrue(out.contains("48: ARROW x1 \"Previous Page\"") && !out.contains("50: ARROW"), out);
    }

    @Test
    void publicMailboxIsViewOnlyAndPrivateOneIsRefused() throws IOException {
        writeMail("Bob", 1);
        run("join Alice", "join Bob", "join Carol");
        // Slot 45 of the owner's own mailbox makes it public.
        assertTrue(run("Bob /mailbox", "click Bob 45").contains("[Bob] [MailBox] Your mailbox is now public."));
        String out = run("Alice /mailbox view Bob", "click Alice 0", "look Alice");
        // Alice's inventory stays empty and Bob's file keeps the stone, so a viewed mailbox gives
        // nothing away.
        assertTrue(out.contains("view: ✉ Bob's Mailbox") && out.contains("0: STONE x1") && out.endsWith("inventory of Alice:\n"), out);
        assertFalse(out.contains("Claimed"), out);
        assertTrue(mailbox("Bob").contains("type: STONE"));
        assertTrue(run("Alice /mailbox view Carol").contains("Carol's mailbox is private."));
    }

    @Test
    void favouritesOpenSendScreenAndCanBeRemoved() {
        run("join Alice", "join Bob");
        assertTrue(run("Alice /mailbox fav Bob").contains("Bob was added to your favourites."));
        assertTrue(run("Alice /mailbox fav Bob").contains("Bob is already a favourite."));
        // Bob is offline here, yet send still finds him.
        assertTrue(run("quit Bob", "Alice /mailbox send Bob").contains("Put the items to send to Bob"));
        // Slot 51 of the mailbox opens the favourites, where each favourite is shown as a named
        // head.
        String out = run("close Alice", "Alice /mailbox", "click Alice 51", "look Alice");
        assertTrue(out.contains("0: PLAYER_HEAD x1 \"Bob\""), out);
        out = run("click Alice 0", "look Alice");
        assertTrue(out.contains("Put the items to send to Bob") && out.contains("view: ✉ Send Items"), out);
        // A right click on a head removes that favourite, and with none left the screen says so.
        out = run("close Alice", "Alice /mailbox", "click Alice 51", "click Alice 0 right");
        assertTrue(out.contains("Bob was removed from your favourites.") && out.contains("You have no favourites yet."), out);
    }

    @Test
    void keyIsRequiredGivenByAdminsAndUsedUp() throws IOException {
        config("require-key", "true");
        run("join Alice", "join Bob", "give Alice DIAMOND", "Alice /mailbox send Bob", "click Alice 27");
        assertTrue(run("click Alice 22").contains("You need a Mail Key to send mail."));
        assertTrue(run("Alice /mailbox key").contains("You do not have permission to do that."));
        assertTrue(run("op Alice", "Alice /mailbox key", "/mailbox key Alice").contains("Gave a mail key to Alice."));
        String out = run("click Alice 22", "look Alice");
        // Two keys were given, one by Alice herself after op and one by the console. The send used
        // up one, which leaves x1.
        assertTrue(out.contains("Sent 1 stack(s) to Bob.") && out.contains("TRIPWIRE_HOOK x1 \"Mail Key\""), out);
    }

    @Test
    void cooldownRefusesASecondSendAtOnce() throws IOException {
        config("send-cooldown", "60");
        run("join Alice", "join Bob", "give Alice DIAMOND 2", "Alice /mailbox send Bob", "click Alice 27", "click Alice 22");
        // The first send took the whole stack of 2, so this screen is empty; the cooldown message
        // must therefore be checked before the empty-screen one.
        String out = run("Alice /mailbox send Bob", "click Alice 27", "click Alice 22");
        assertTrue(out.contains("Wait 60 seconds before sending again."), out);
    }

    @Test
    void reloadShowsChangedTitleToAdminsOnly() throws IOException {
        run("join Bob");
        assertTrue(run("Bob /mailbox reload").contains("You do not have permission to do that."));
        config("mailbox-title", "'&8Post'");
        // '&8Post' shows as plain Post once look strips the colour code.
        assertTrue(run("Bob /mailbox", "look Bob").contains("view: Post"));
    }

    @Test
    void mailAndFavouritesOutliveARestart() throws Exception {
        // stop runs onDisable, and start then builds a new server over the same folder, so only
        // what was saved to disk comes back.
        run("join Alice", "join Bob", "give Alice DIAMOND", "Alice /mailbox fav Bob",
                "Alice /mailbox send Bob", "click Alice 27", "click Alice 22", "stop");
        start();
        assertTrue(run("join Bob", "Bob /mailbox", "look Bob").contains("0: DIAMOND x1"));
        assertTrue(run("join Alice", "Alice /mailbox", "click Alice 51", "look Alice").contains("PLAYER_HEAD x1 \"Bob\""));
    }

    @Test
    void dragIsCancelledOnTheControlRowAndInMailboxAndFavourites() {
        run("join Alice", "join Bob", "Alice /mailbox send Bob");
        assertTrue(run("drag Alice 0 1").contains("drag allowed"));
        // In the send screen a drag over item slots is allowed, but touching slot 20 of the
        // control row cancels the whole drag.
        assertTrue(run("drag Alice 5 20").contains("drag cancelled"));
        assertTrue(run("close Alice", "Alice /mailbox fav Bob", "Alice /mailbox", "drag Alice 0 1").contains("drag cancelled"));
        assertTrue(run("click Alice 51", "drag Alice 0 1").contains("drag cancelled"));
    }

    @Test
    void commandAnswersHelpUnknownPlayersAndConsole() {
        run("join Alice");
        assertTrue(run("Alice /mailbox nonsense").contains("/mailbox send <player> - send items to a player"));
        assertTrue(run("Alice /mailbox send Nobody").contains("Player Nobody was not found."));
        // A console /mailbox with no argument needs a player.
        assertTrue(run("/mailbox").contains("Only a player can do that."));
    }
}
