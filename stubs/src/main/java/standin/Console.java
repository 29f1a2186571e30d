// Console of the stand-in server: loads the plugins named on the command line, then acts out each line read from standard input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;

public class Console {
    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        StandInServer server = new StandInServer(new File("plugins"));
        for (String source : args) server.load(new File(source));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        // Reading stops at stop without disabling any plugin, whereas a Bukkit server disables its
        // plugins when it stops.
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            String[] words = line.trim().split("\\s+");
            try {
                if (words[0].equals("join") && words.length > 1) {
                    server.join(words[1], Arrays.copyOfRange(words, 2, words.length));
                } else if (words[0].equals("list")) {
                    server.world.entities.forEach((number, entity) -> System.out.println(number + " " + entity));
                } else if (words[0].equals("reload")) {
                    server.reload();
                } else if (words.length > 1 && words[1].startsWith("/")) {
                    server.players.get(words[0]).performCommand(line.substring(line.indexOf('/') + 1));
                } else if (words.length == 3 && words[1].equals("click")) {
                    System.out.println(server.players.get(words[0]).click(Integer.parseInt(words[2])) ? "cancelled" : "not cancelled");
                } else if (words.length == 3 && words[1].equals("hit")) {
                    System.out.println(server.players.get(words[0]).hit(Integer.parseInt(words[2])) ? "cancelled" : "not cancelled: " + words[2] + " died");
                } else {
                    System.out.println("Unknown line: " + line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
