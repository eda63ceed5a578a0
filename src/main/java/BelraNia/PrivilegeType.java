package BelraNia;

/**
 * The privilege columns of a MySQL user record.
 */
enum PrivilegeType {
  Select_priv,
  Insert_priv,
  Update_priv,
  Delete_priv,
  Create_priv,
  Drop_priv,
  Grant_priv,
  Show_db_priv,
  Show_view_priv,
  Create_user_priv;
}
