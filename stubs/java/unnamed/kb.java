// Stand-in for the player library's bandwidth meter (short name kb): measures nothing here.
package unnamed;

public class kb {
}
