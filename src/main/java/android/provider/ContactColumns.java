/*
 * Empty interface that only inherits the common contact data-kind columns.
 */
package android.provider;

public interface ContactColumns
  extends ContactsContract.CommonDataKinds.CommonColumns
{
}
