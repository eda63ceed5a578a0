package BelraNia;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/** ODataMetadataWriter as a script result writer builds $metadata per OData version. */
class RemoteODataMetadataTest {

  private static String metadata(double version) throws Exception {
    return metadata(version, "", "Orders=orders");
  }

  private static String metadata(double version, String idRels, String nameRels) throws Exception {
    ODataMetadataWriter writer = new ODataMetadataWriter();
    writer.setSchemaName("Db");
    writer.setVersion(version);
    ServiceContext ctx = new ServiceContext();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ctx.output = out;
    MetaAttributes item = new MetaAttributes();
    item.setValue("odata:table", "people");
    item.setVectorValues("odata:cname", new Vector<String>(Arrays.asList("id", "first name")));
    item.setVectorValues("odata:iskey", new Vector<String>(Arrays.asList("true", "false")));
    item.setVectorValues("odata:isnullable", new Vector<String>(Arrays.asList("true", "true")));
    item.setVectorValues("odata:cdatatype", new Vector<String>(Arrays.asList("int", "datetime")));
    item.setVectorValues("odata:csize", new Vector<String>(Arrays.asList("", "")));
    item.setVectorValues("odata:relationships", new Vector<String>(Arrays.asList(idRels, nameRels)));
    writer.report(ctx, item);
    writer.onEnd(ctx);
    return out.toString("UTF-8");
  }

  @Test
  void versionDecidesTypesAndAssociations() throws Exception {
    String v4 = metadata(4.0);
    assertTrue(v4.contains("<PropertyRef Name=\"id\" />"), v4);
    assertTrue(v4.contains("<Property Name=\"id\" Type=\"Edm.Int32\" Nullable=\"false\"/>"), v4);
    assertTrue(v4.contains("Name=\"first_name\" Type=\"Edm.DateTimeOffset\""), v4);
    assertTrue(v4.contains("<NavigationProperty Name=\"Orders\" Type=\"Db.orders\"/>") && !v4.contains("<Association"), v4);
    String v2 = metadata(2.0);
    assertTrue(v2.contains("Type=\"Edm.DateTime\"") && v2.contains("<Association Name=\"Db_people_Orders_1\">"), v2);
    assertTrue(v2.contains("m:IsDefaultEntityContainer=\"true\""), v2);
  }

  @Test
  void everyRelationshipColumnGetsItsAssociationAndRoles() throws Exception {
    String v2 = metadata(2.0, "Owner=owners", "Orders=orders");
    assertTrue(v2.contains("<Association Name=\"Db_people_Owner_1\">") && v2.contains("<Association Name=\"Db_people_Orders_1\">"), v2);
    assertTrue(v2.contains("ToRole=\"orders_people\" FromRole=\"people_orders\""), v2);
  }
}
