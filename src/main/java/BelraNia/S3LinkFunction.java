/*
 * Builds an S3 link string from four positional parameters: shared key, access key, bucket and
 * path, in that order; parameters beyond the fourth are ignored.
 */
package BelraNia;

public class S3LinkFunction extends AttributeFormatter implements Describable {
	
	 @Override
	 public String getDescription() {
	        return "<rsb:info title='[ rss:attr | s3link(sharedkey, accesskey, bucket, path) ]' desc='Retrieves the link required for S3.'>"+
	            "<ns prefix=" + "Miscellaneous" + "    name=" + "http://www.vendor.example/formatters/misc"+" />"+
	            "<input name="+ "sharedkey" + "   desc='The shared key used to access Amazon.'" + " required=true />"+
	            "<input name="+ "accesskey" + "   desc='The access key used to access Amazon.'" + " required=true />"+
	            "<input name="+ "bucket" + "      desc='The bucket used to access Amazon.'"+ " required=true />"+
	            "<input name="+ "path" + "        desc='The path within the bucket for your Amazon account.'"+ " required=true />"+
	            "<output desc='The link required for S3.'/></rsb:info>";
	    }
	   @Override
	   public String formatValue(String attrName, String[] params) throws JsonException {
	       // Fewer than four parameters raise a "missingparameters" error.
	       if(params.length < 4)
	           throw new JsonException("missingparameters", 
	                            "You must provide at least a sharedkey, accesskey, bucket, and path in order to retrieve a link");
	       // The bucket becomes the host label in front of the S3 domain and the path follows the
	       // slash, while the two keys go into the SharedKey and AccessKey query fields.
	       return "s3://" + params[2] + ".s3.amazonaws.com/" + params[3] +
	                            "?SharedKey=" + params[0] + "&AccessKey=" + params[1];
	    }

}
