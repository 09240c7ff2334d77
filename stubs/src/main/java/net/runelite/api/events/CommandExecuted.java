// Stand-in for the RuneLite client: posted for a chat command typed as ::NAME ARG ...
package net.runelite.api.events;

public final class CommandExecuted {
    private final String command;
    private final String[] arguments;

    public CommandExecuted(String command, String[] arguments) {
        this.command = command;
        this.arguments = arguments;
    }

    public String getCommand() {
        return command;
    }

    public String[] getArguments() {
        return arguments;
    }
}
