/*
 * Declares an empty class with no fields or methods of its own.
 */
package belrato.com.tp.objects;

public class GameTablesObject{
}
