package DalroTro;

/**
 * A request to the Amazon Seller Partner endpoint.
 */
public class BrandAnalyticsRequest extends ServiceRequest  {

	/** A report query to the Amazon Seller Partner endpoint */
	private String reportUrl;
	
	@Override
	public void prepareUrls() throws ProviderException {
		// Builds two probe URLs: an orders query, which is sent first, and a Brand Analytics
		// report query, which is used as a fallback.
		String baseHost = resolveBaseUrl(settings.getValue("MarketPlace"));
		url = baseHost;

		httpMethod = "get";
		
		// The creation-time filter is left out when "__httptestfile" is set, so the URL stays the
		// same between runs.
		reportUrl = url + "/reports/" + "2021-06-30" + "/reports" + "?reportTypes=GET_BRAND_ANALYTICS_ALTERNATE_PURCHASE_REPORT" 
				+ "&pageSize=1" + (StringUtil.isEmpty(settings.getValue("__httptestfile")) ? ("&createdSince=" + DateTime.now().format("yyyy-MM-dd'T'HH:mm:ss'Z'")) : "");

		url += "/orders/v0/orders" + "?" + "MarketplaceIds" + "=" + urlEncode(MarketplaceRequestHandler.getMarketplaceId(settings.getValue("MarketPlace"), false)) + "&" + "MaxResultsPerPage" + "=" + "1" + (StringUtil.isEmpty(settings.getValue("__httptestfile")) ? ("&CreatedAfter=" + DateTime.now().format("yyyy-MM-dd'T'HH:mm:ss'Z'")) : "");
	}
	
	@Override
	public void executeRequest() throws ProviderException {
		prepareUrls();
		request.setUrl(url);
		request.setBody(requestBody);
		request.setMethod(httpMethod);
		
		try {
			send(responseHolder, settings, request);
		} catch (ProviderException pex) {
			// On status 403 the request is repeated against the Brand Analytics report URL without the authorization header.
			if (responseHolder.response != null && responseHolder.response.getStatusCode() == 403) {
				if (this.owner.getLogger() != null) {
					this.owner.getLogger().log(3, LogCategory.TESTING, "Testing Brand Analytics endpoint");
				}
				request.setUrl(reportUrl);
				request.getHeaders().remove("authorization");
				send(responseHolder, settings, request);
			} else {
				throw pex;
			}
		}
	}	
}
