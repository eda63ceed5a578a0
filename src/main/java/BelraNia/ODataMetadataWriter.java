/*
 * Builds an OData service metadata document (EDMX/CSDL XML) for protocol versions 2.0, 3.0 and
 * 4.0, one table or action at a time. The first writeElement call emits the edmx and Schema header
 * once, and each call then routes the element by its odata:type attribute to either the
 * entity-type writer or the action writer. Entity types, complex types and 4.0 Action elements are
 * appended to the inherited output straight away. Entity-set, singleton and function-import
 * declarations and pre-4.0 associations are collected in two string fields instead. writeFooter
 * must come last: it writes those collected fragments, with the entity-set declarations wrapped in
 * the EntityContainer, and closes the Schema and edmx elements.
 */
package BelraNia;

import java.io.OutputStream;
import java.util.Vector;

public class ODataMetadataWriter extends BaseMetadataWriter {
   
   /**
    * Set by writeHeader so the header is emitted once, whether by the first writeElement or by
    * writeFooter when no element was written.
    */
   private boolean headerWritten = false;
   public OutputStream out = null;
   private MetaAttributes requestContext = null;
   /**
    * Container members gathered across writeElement calls; they are written only in writeFooter,
    * inside EntityContainer, after all entity types.
    */
   private String entitySetXml = "";
   /**
    * Pre-4.0 Association elements for every relationship, concatenated without separators and
    * written just before the container.
    */
   private String associationXml ="";


  
   ConnectionException error;
    

   @Override
   public void writeFooter(ServiceContext aContext) throws ConnectionException {
      // Writing the header here keeps the document well formed even when no element was written.
      if (!headerWritten)
         writeHeader(aContext);

      
      if(!JsonUtil.isBlank(associationXml))
    	  output.append(typeIndent+associationXml);

      output.append(typeIndent + "<EntityContainer Name=\"" + schemaName + "\"");
      // IsDefaultEntityContainer uses the m: prefix, which only the pre-4.0 headers declare.
      if (version < 4.0)
         output.append(" m:IsDefaultEntityContainer=\"true\"");

      output.append(">\r\n");
      output.append(entitySetXml);
      output.append(typeIndent + "</EntityContainer>\r\n");
      output.append(schemaIndent + "</Schema>\r\n");
      output.append(dataServicesIndent + "</edmx:DataServices>\r\n" + "</edmx:Edmx>\r\n");

      flush(aContext);
   }

   @Override
   public void writeElement(ServiceContext aContext, final MetaAttributes aRequestContext) throws ConnectionException {
      if (!headerWritten)
         writeHeader(aContext);

      // An odata:type of "action" selects writeAction, and "singleton" yields a Singleton only
      // above version 3.0. Any other type, a missing type, or a singleton at 3.0 or lower gets an
      // EntitySet.
      String ot = aRequestContext.getAttribute("odata:type");

      if (ot != null && ot.equals("action"))
         writeAction(aContext, aRequestContext);
      else if (ot != null && ot.equals("singleton") && version > 3.0)
         writeEntitySet(aContext, aRequestContext, true);
      else
         writeEntitySet(aContext, aRequestContext, false);
   }

   @Override
   protected void reportError(ServiceContext aContext, ConnectionException aException) {
      // Errors reset the session held by ServiceLocator; nothing is written to the output here.
      ServiceLocator.getInstance().getSession().reset();
   }

   private void writeHeader(ServiceContext aContext) throws ConnectionException {
      // Set before the try, so a failure while writing the header is not retried by later calls.
      headerWritten = true;

      try {

         if (requestContext == null)
            requestContext = aContext.getRequestAttributes();

         // Content-Type is set only when the context carries an _httpheaders item.
         if (aContext.getItem("_httpheaders") != null)
            aContext.getItem("_httpheaders").setValue("Content-Type", "application/xml;charset=utf-8");

         // A null or empty schema name becomes RSSBusDB, which every later type reference and
         // association name then uses.
         if (schemaName == null || schemaName.length() <= 0)
            schemaName = "RSSBusDB";

         // There are three header forms. Versions 4.0 and above use the OASIS edmx namespaces, and
         // exactly 3.0 declares DataServiceVersion 3.0. Any other version, such as 2.0 or 3.5,
         // gets the 2.0 form with the standalone declaration.
         if (version >= 4.0)
            output.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n" + "<edmx:Edmx Version=\"4.0\" xmlns:edmx=\"http://docs.oasis-open.org/odata/ns/edmx\">\r\n" + "  <edmx:DataServices>\r\n" + "    <Schema Namespace=\"" + schemaName
                     + "\" xmlns=\"http://docs.oasis-open.org/odata/ns/edm\">\r\n");
         else if (version == 3.0)
            output.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n" + "<edmx:Edmx Version=\"1.0\" xmlns:edmx=\"http://schemas.microsoft.com/ado/2007/06/edmx\">\r\n" + "  <edmx:DataServices m:DataServiceVersion=\"3.0\" m:MaxDataServiceVersion=\"3.0\" xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\">\r\n"
                     + "    <Schema Namespace=\"" + schemaName + "\" xmlns=\"http://schemas.microsoft.com/ado/2009/11/edm\">\r\n");
         else
            output.append("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\r\n" + "<edmx:Edmx Version=\"1.0\" xmlns:edmx=\"http://schemas.microsoft.com/ado/2007/06/edmx\">\r\n" + "    <edmx:DataServices xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\" m:DataServiceVersion=\"2.0\">\r\n" + "        <Schema Namespace=\""
                     + schemaName + "\" xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\" xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\" xmlns=\"http://schemas.microsoft.com/ado/2007/05/edm\">\r\n");

      } catch (ConnectionException ex) {
         // The exception goes to the inherited handleError rather than being rethrown here.
         handleError(aContext, ex);
      }
   }

   /**
    * Maps a column's source type name to an Edm type with case-insensitive prefix or suffix tests
    * taken in order, and returns one Property line. Order matters: int64 and long are tested
    * before int because "int64" also starts with "int". aIsKey and aIsNullable must be non-null
    * since both are lowercased, and a key column is always Nullable false.
    */
   private String buildPropertyXml(String aName, String aType, String aLength, String aIsKey, String aIsNullable) {
      // A null or empty length becomes Max; the length is only written for binary and string
      // types.
      if (JsonUtil.isNullOrEmpty(aLength))
         aLength = "Max";

      String nullable = aIsNullable.toLowerCase();
      if (aIsKey.toLowerCase().equals("true"))
         nullable = "false";

      String xml = "\t<Property Name=\"" + aName + "\" " + "Type=\"";

      aType = aType.toLowerCase().trim();

      // Exact "date" becomes Edm.Date only from 4.0. Other date-prefixed types become
      // Edm.DateTimeOffset from 4.0 and Edm.DateTime before it; for example, " DateTime " at 4.0
      // is trimmed to "datetime" and becomes Edm.DateTimeOffset.
      if (version >= 4.0 && aType.equals("date"))
         xml += "Edm.Date\" Nullable=\"" + nullable + "\"";
      else if (aType.startsWith("date") || aType.startsWith("datetime")) {
         xml += "Edm.DateTime";
         if (version >= 4.0)
            xml += "Offset";
         xml += "\" Nullable=\"" + nullable + "\"";
      } else if (aType.equals("time")) {
         xml += "Edm.Time";
         if (version >= 4.0)
            xml += "OfDay";
         xml += "\" Nullable=\"" + nullable + "\"";
      } else if (aType.startsWith("int64") || aType.startsWith("long"))
         xml += "Edm.Int64\" Nullable=\"" + nullable + "\"";
      else if (aType.startsWith("int") || aType.startsWith("integer"))
         xml += "Edm.Int32\" Nullable=\"" + nullable + "\"";
      else if (aType.startsWith("double"))
         xml += "Edm.Double\" Nullable=\"" + nullable + "\"";
      else if (aType.startsWith("bool") || aType.startsWith("boolean"))
         xml += "Edm.Boolean\" Nullable=\"" + nullable + "\"";
      else if (aType.startsWith("decimal"))
         xml += "Edm.Decimal\" Nullable=\"" + nullable + "\"";
      else if (aType.endsWith("binary")) {
         // Binary is matched by suffix, so a name such as varbinary qualifies.
         xml += "Edm.Binary\" Nullable=\"" + nullable + "\" MaxLength=\"" + aLength + "\" ";
         if (version < 4.0)
            xml += "FixedLength=\"false\" ";
      } else if (aType.endsWith("guid"))
         xml += "Edm.Guid\" Nullable=\"" + nullable + "\"";
      else {
         // Anything unmatched, such as "varchar" or "text", is an Edm.String with MaxLength;
         // FixedLength appears only before 4.0.
         xml += "Edm.String\" Nullable=\"" + nullable + "\" MaxLength=\"" + aLength + "\" ";
         if (version < 4.0)
            xml += "FixedLength=\"false\" ";
      }

      xml += "/>\r\n";
      return xml;
   }

   /**
    * Emits one EntityType from the parallel odata: vectors, indexed by column, and registers its
    * EntitySet or Singleton in the container. It returns without writing anything when odata:cname
    * is absent.
    */
   private void writeEntitySet(ServiceContext aContext, final MetaAttributes aRequestContext, boolean aSingleton) throws ConnectionException {
      String entityTypeXml = "";
      String keyXml = "";
      String propertyXml = "";
      String navXml = "";
      Vector relat=null;

      Vector tccname = aRequestContext.lookupVector("odata:cname", false);
      String tableName = aRequestContext.getAttribute("odata:table");

      if (tccname == null)
         return;

      // The container entry is recorded before the columns are read; the type name is
      // schema.table, e.g. RSSBusDB.Orders.
      entitySetXml += memberIndent + "<" + (aSingleton ? "Singleton" : "EntitySet") + " Name=\"" + tableName + "\" " + (aSingleton ? "Type" : "EntityType") + "=\"" + schemaName + "." + tableName + "\" />\r\n";

      // Every other odata: vector is read at index q, so each must be present and at least as long
      // as odata:cname, or elementAt throws.
      for (int q = 0; q < tccname.size(); q++) {
         // Only the column name goes through toSafeName, and PropertyRef and Property both use the
         // result so they match.
         String cname = NameUtil2.toSafeName((String) tccname.get(q));
         String isKey = (String) aRequestContext.lookupVector("odata:iskey", false).elementAt(q);
         String isNullable = (String) aRequestContext.lookupVector("odata:isnullable", false).elementAt(q);
         String type = (String) aRequestContext.lookupVector("odata:cdatatype", false).elementAt(q);
         String clen = (String) aRequestContext.lookupVector("odata:csize", false).elementAt(q);
         String rels = (String) aRequestContext.lookupVector("odata:relationships", false).elementAt(q);

         // A column whose iskey text is true in any case joins the Key. With no such column the
         // Key element is still written, empty.
         if (isKey.toLowerCase().equals("true"))
            keyXml += propertyIndent + "<PropertyRef Name=\"" + cname + "\" />\r\n";

         propertyXml += buildPropertyXml(cname, type, clen, isKey, isNullable);
         
         if (!JsonUtil.isBlank(rels)){
         	// Each column's relationships get their navigation properties and, before OData 4.0,
         	// their associations here.
         	relat=Relationship.parse(rels);   
         	if(relat!=null)
         		for(int i=0; i<relat.size(); i++) {
         			// The index i is passed to both builders so they produce the same association
         			// name.
         			navXml += buildNavigationProperty((Relationship)relat.get(i),tableName,i);
         			// Association elements exist only before OData 4.0
         			if (version < 4.0)
         				associationXml += buildAssociation((Relationship)relat.get(i),tableName,i);
         		}
         }     
      }
      

      // Key refs, then properties, then navigation properties, in one EntityType that is appended
      // to the output immediately.
      entityTypeXml += typeIndent + "<EntityType Name=\"" + tableName + "\">\r\n";
      entityTypeXml += memberIndent + "<Key>\r\n";
      entityTypeXml += keyXml;
      entityTypeXml += memberIndent + "</Key>\r\n";
      entityTypeXml += propertyXml;
      entityTypeXml += navXml;
      entityTypeXml += typeIndent + "</EntityType>\r\n";

      output.append(entityTypeXml);

      flush(aContext);
   }

   /**
    * The name is schema_table_relation_(index+1); for schema RSSBusDB, table Orders and relation
    * Customer at index 0 it is RSSBusDB_Orders_Customer_1. The role names target_table and
    * table_target match ToRole and FromRole in buildNavigationProperty, and both ends are 0..1.
    */
   private String buildAssociation(Relationship aRels, String aTableName, int aCount) {
      String xml = "";

      String name = schemaName + "_" +aTableName + "_" + aRels.name + "_" +  (aCount + 1);

      xml += "<Association Name=\"" + name + "\">";
      xml += "<End Type=\"" + schemaName + "." + (aRels.targetEntity) + "\" Role=\"" + aRels.targetEntity+ "_" +aTableName + "\" Multiplicity=\"0..1\"/>";
      xml += "<End Type=\"" + schemaName + "." + aTableName + "\" Role=\"" + aTableName+ "_" +(aRels.targetEntity) + "\" Multiplicity=\"0..1\"/>";
      xml += "</Association>";

      return xml;
   }

   private String buildNavigationProperty(Relationship aRels, String aTableName, int aCount) {

      String xml = "<NavigationProperty Name=\"" + aRels.name + "\" ";

      // In 4.0 the navigation type is the target entity; earlier versions
      // point at the Association built with the same name.
      if (version >= 4.0)
         xml += "Type=\"" + schemaName + "." + (aRels.targetEntity) + "\"/>";
      else {
      	
    	 // Same formula as buildAssociation, so Relationship names the association built for this
    	 // relationship.
    	 String name = schemaName + "_" +aTableName + "_" + aRels.name + "_" +  (aCount + 1);

         xml += "Relationship=\"" + name + "\" ";
         xml += "ToRole=\"" + aRels.targetEntity + "_" + aTableName + "\" ";
         xml += "FromRole=\"" + aTableName + "_" + aRels.targetEntity + "\"/>";
      }

      return xml;
   }

   /**
    * Writes an operation from the parallel odata:pname, odata:prequired and odata:pmode vectors.
    * Input parameters become Edm.String Parameters, and output parameters become properties of a
    * ComplexType named after the action plus Output, returned as a collection. Before 4.0 the
    * parameters sit inside the container entry named by functionImportTag. From 4.0 a separate
    * unbound Action is written, and the container entry only references it.
    */
   private void writeAction(ServiceContext aContext, final MetaAttributes aRequestContext) throws ConnectionException {
      StringBuilder xml = new StringBuilder();

      Vector tcpname = aRequestContext.lookupVector("odata:pname", false);
      String actionName = aRequestContext.getAttribute("odata:action");

      if (tcpname == null)
         return;

      Vector outputparms = new Vector();

      for (int q = 0; q < tcpname.size(); q++) {
         String pname = (String) tcpname.get(q);
         String isRequired = (String) aRequestContext.lookupVector("odata:prequired", false).elementAt(q);
         String pmode = (String) aRequestContext.lookupVector("odata:pmode", false).elementAt(q);

         // Modes are matched case-insensitively; modes other than input or output are skipped, and
         // a null mode throws.
         if (pmode.equalsIgnoreCase("input")) {
            xml.append(propertyIndent + "<Parameter Name=\"" + pname + "\"" + " Type=\"Edm.String\" ");

            if (version < 4.0)
               xml.append("Mode=\"In\" ");

            // Only a required parameter gets Nullable false; otherwise Nullable is omitted.
            if (isRequired != null && isRequired.equalsIgnoreCase("true"))
               xml.append("Nullable=\"false\" ");

            xml.append("/>\r\n");
         } else if (pmode.equalsIgnoreCase("output"))
            outputparms.add(pname);
      }

      // The ComplexType is written only when there is at least one output parameter, and it goes
      // to the output now, ahead of the container.
      if (outputparms.size() > 0) {
         StringBuilder complexType = new StringBuilder(memberIndent + "<ComplexType Name=\"" + actionName + "Output" + "\">\r\n");

         for (int y = 0; y < outputparms.size(); y++)
            complexType.append(propertyIndent + "<Property Name=\"" + (String) outputparms.get(y) + "\" Type=\"Edm.String\"/>\r\n");

         complexType.append(memberIndent + "</ComplexType>\r\n");

         output.append(complexType.toString());
      }

      if (version < 4.0) {
         entitySetXml += memberIndent + "<" + functionImportTag() + " Name=\"" + actionName + "\" ";
         if (outputparms.size() > 0)
            entitySetXml += "ReturnType=\"Collection(" + schemaName + "." + actionName + "Output" + ")\"";
         entitySetXml += ">\r\n";

         entitySetXml += propertyIndent + xml.toString();

         entitySetXml += memberIndent + "</" + functionImportTag() + ">\r\n";
      } else {
         // From 4.0 the container entry is self-closing and points at the Action by schema.action
         // name, e.g. RSSBusDB.Refresh.
         entitySetXml += memberIndent + "<" + functionImportTag() + " Name=\"" + actionName + "\" " + "Action=\"" + schemaName + "." + actionName + "\" " + "/>\r\n";

         StringBuilder action = new StringBuilder();
         action.append(memberIndent + "<Action Name=\"" + actionName + "\" " + "IsBound=\"false\">\r\n");

         action.append(xml.toString());
         if (outputparms.size() > 0)
            action.append(propertyIndent + "<ReturnType Type=\"Collection(" + schemaName + "." + actionName + "Output" + ")\" />\r\n");

         action.append(memberIndent + "</Action>\r\n");

         output.append(action.toString());
      }
   }
}
