package BelraNia;

/**
 * Where a paged listing resumes: the continuation token the service returned with the last page
 * (S3 NextContinuationToken or NextMarker); empty when the listing is complete.
 */
public class ListingMarker {

  private final String token;

  public ListingMarker(String token) {
    this.token = token == null ? "" : token;
  }

  public String getToken() {
    return this.token;
  }
}
