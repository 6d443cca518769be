/*
 * Routes a marketplace operation named by the context to the object that handles it. Token, feed,
 * cancel and schema operations are handed to their own request objects, while GetReport and every
 * other operation are built and sent here. prepareRequestParams turns the procedure's parameter
 * metadata into a post body and records which parameters receive results. sendRequest fills the
 * template parameters and submits them with this object. configure then reads resultOutputNames
 * and isRequestReport, so it only has something to copy after dispatchRequest has set them.
 */
package DalroTro;

import java.util.ArrayList;
import java.util.Hashtable;

public class MarketplaceReportRequest extends MarketplaceRequestHandler
	implements ConnectionConfigurer, RequestConfigurable {

	/**
	 * Names of parameters whose values are copied back into the settings by configure; entries
	 * come from the constructor and from prepareRequestParams.
	 */
	ArrayList<String> resultOutputNames = new ArrayList<String>();
	String operationName;
	/**
	 * Set only in the final branch of dispatchRequest, and read by configure to decide whether
	 * IsRestrictedReport is written.
	 */
	private boolean isRequestReport = false;

	@Override
	public String getExtraParameters() {
		return null;
	}

	public MarketplaceReportRequest() {
		super();
	}

	/**
	 * Seeds the output names, so passing {"ReportId"} makes configure copy ReportId even if no
	 * parameter is flagged IsResultOutput.
	 */
	public MarketplaceReportRequest(String[] outputNames) {
		ConfigReader.addAll(resultOutputNames, outputNames);
	}

	@Override
	public void dispatchRequest(ServiceContext context) throws ProviderException {
		execute(context);

		// Falls back to the Action parameter, so a request with only Action=RequestReport resolves
		// to RequestReport.
		operationName = ConfigReader.valueOrDefault(context.getParameter("operationName"), context
				.getParameter("Action"));
		options.setTypes(context.getParameter("constrainttypes"), operationName);
		if (ConfigReader.contains(new String[] { "GetOAuthAuthorizationURL",
				"GetOAuthAccessToken", "RefreshOAuthAccessToken" },
				operationName, true)) {
			AmazonOAuthHandler.configureOAuth(context, params);
		}
		// In the branches from here down to GetReport, params goes to a separate request object
		// and this class sends nothing itself.
		if (ConfigReader.textEquals(operationName, "GetOAuthAuthorizationURL")) {
			context.dispatch(new AuthorizationUrlRequest(), params);
		} else if (ConfigReader.textEquals(operationName, "GetOAuthAccessToken")) {
			context.dispatch(new AccessTokenRequest(), params);
		} else if (ConfigReader
				.textEquals(operationName, "RefreshOAuthAccessToken")) {
			context.dispatch(new RefreshTokenRequest(), params);
		} else if (ConfigReader.textEquals(operationName, "SubmitFeed")) {
			context.dispatch(new FeedSubmitter(), params);
		} else if (ConfigReader.textEquals(operationName, "CancelFeed")) {
			context.dispatch(new CancelFeedRequest(), params);
		} else if (ConfigReader.textEquals(operationName, "CancelReportRequests")) {
			context.dispatch(new CancelReportRequest(), params);
		} else if (ConfigReader.textEquals(operationName, "CreateSchema")) {
			// do not simplify schema name for CreateSchema
			params.set("SimplifyNames", "false");
			context.dispatch(new CreateSchemaRequest(), params);
		} else if (ConfigReader.textEquals(operationName, "GetFeedProcessingReport")) {
			context.dispatch(new FeedProcessingReportRequest("FeedDocumentId"), params);
		} else if (ConfigReader.textEquals(operationName, "CreateReportSchema")) {
			context.dispatch(new CreateReportSchemaRequest(), params);
		} else if (ConfigReader.textEquals(operationName, "GetReport")) {
			// GetReport builds its URL from the caller's api and operation parameters, and
			// basePath ends with a slash.
			client.setApi(context.getParameter("api"));
			client.setOperation(context.getParameter("operation"));

			basePath = client.buildUrl(new ArrayList<QueryParameter>()) + "/";
			
			// prepare Parameters to send
			prepareRequestParams();
			// A GET carries no body, so this replaces the post data that prepareRequestParams just
			// built.
			params.set("postdata", ""); // empty post_data

		
			// For a restricted report outside the sandbox, fetch a
			// restricted data token so that we can
			// pass that in GET request
			if (ConfigReader.parseBoolean(params.get("IsRestrictedReport"), false)
					&& !ConfigReader.parseBoolean(options.get("UseSandbox"), false)) {
				// The token is requested for "/" + api + "/" + ReportDocumentId; for example, api
				// "documents" and id "D1" give "/documents/D1".
				String requestPath = client.getApi() + "/"
						+ params.get("ReportDocumentId");
				RestrictedDataTokenClient restrictClient = new RestrictedDataTokenClient(settings, params);
				String restrictedDataToken = restrictClient.getRestrictedDataToken(
						client.getHost(), "/" + requestPath);
				params.set("token", restrictedDataToken);
			}

			sendRequest("get");
		} else {
			// check if RequestReport
			isRequestReport = ConfigReader.textEquals(
					operationName, "RequestReport");

			// Every operation not matched above is posted to the reports API, with a base path
			// that has no trailing slash.
			client.setApi("reports");
			basePath = client.buildUrl(new ArrayList<QueryParameter>());

			// prepare Parameters to send
			prepareRequestParams();
			// Post the request
			sendRequest("post");
		}
	}

	/**
	 * Builds a map from parameter name to value text and passes it to buildPostData. Values are
	 * quoted strings, lists of quoted strings, or unquoted JSON text.
	 */
	protected void prepareRequestParams() throws ProviderException {
		 Hashtable<String, Object> postParam = new Hashtable<String, Object>();
		 ParamMetaList paramMeta = new ParamMetaList();
		 // Metadata is loaded only when StoredProcedureExecuted is true or absent; otherwise the
		 // loop is skipped and the post data comes from an empty map.
		 if (ConfigReader.parseBoolean(params.get("StoredProcedureExecuted"), true))
				paramMeta = ConnectionStringParser.getParameters(this.options, ConnectionStringParser.parse(procedure));

		// Request Parameter with Name and the Value
		for (int paramIndex = 0; paramIndex < paramMeta.size(); paramIndex++) {
			ColumnMeta param = paramMeta.itemAt(paramIndex);
			// check if there is argument to store result
			if (ConfigReader.toBoolean(param.getAttribute("IsResultOutput"), false)){
				// Result-output parameters are only recorded and are not put in the post body.
				resultOutputNames.add(param.getName());

			} else if (ConfigReader.toBoolean(param.getAttribute("other:filterable"), false)) {
				// The inner loop runs once per supplied value of the parameter; a count of zero
				// adds nothing for it.
				int paramCount = params.count(param.getName());
				for (int i = 1; i <= paramCount; i++) {
					String filterType = ConfigReader.valueOrDefault(param.getAttribute("other:filtertype"),
							"");
					// For a List filter, every value is quoted and added to one list, so values a
					// and b become "a" and "b" under the same key.
					if (ConfigReader.textEquals(filterType, "List")) {
						String ListFilterName = param.getName();
						// requestparametername and requestparametervalue are overwritten on each
						// pass, so after the loop they hold the last value handled.
						params.put("requestparametername", ListFilterName);
						params.put("requestparametervalue", params
								.getAt(param.getName(), i - 1));

						if (!postParam.containsKey(ListFilterName)) {
							postParam.put(ListFilterName, new ArrayList<String>());
						}
						((ArrayList<String>) postParam
								.get(ListFilterName)).add("\""
								+ params.getAt(param.getName(), i - 1) + "\"");
					} else if (ConfigReader.textEquals(filterType, "DateTime")) {
						// The DateTime value is converted to UTC, formatted as
						// yyyy-MM-dd'T'HH:mm:ssZ and then quoted.
						String dateParam = params.get(param.getName());
						String dateString = DateTime.parse(dateParam, false,
								true).toUtc().format("yyyy-MM-dd'T'HH:mm:ssZ");
						params.put("requestparametername", param.getName());
						params.put("requestparametervalue", dateString);
						postParam.put(param.getName(), "\"" + dateString + "\"");
					} else if (ConfigReader.textEquals(filterType, "JSON")) {
						// JSON text is fully parsed only to check it. It goes into the body
						// unquoted, and a parse error is rethrown with the parameter name.
						String jsonParam = params.get(param.getName());
						// parse json to verify that is valid
						
						try {
							JsonParser parser = new JsonParser();
							parser.setInput(jsonParam);
							parser.parseAll();
						} catch (JsonException ex) {
							throw ErrorBuilder.wrap(ex,
									"Error parsing JSON parameter '{0}': {1}", param
												.getName(), ConfigReader.errorMessage(ex));
						}
						params.put("requestparametername", param.getName());
						params.put("requestparametervalue", jsonParam);
						postParam.put(param.getName(), jsonParam);
					} else {
						// Any other filter type is sent as a quoted string.
						params.put("requestparametername", param.getName());
						params.put("requestparametervalue", params
								.get(param.getName()));
						postParam.put(param.getName(), "\""
								+ params.get(param.getName()) + "\"");
					}

				}
			}
		}
		params.set("postdata", buildPostData(postParam));
	}

	protected void sendRequest(String requestType) throws ProviderException {
		params.set("url", basePath);
		params.set("action", operationName);
		params.set("version", client.getVersion());
		params.set("repeatelementxpath", settings.getString("RepeatElementXpath"));

		params.set("requestType", requestType);

		// hide the response when a compression algorithm is set
		params.set("hidingresponse", ConfigReader.isNullOrEmpty(params.get("compressionAlgorithm")) ? "false" : "true");
		
		submit(requestTemplate, params, this, response);
	}
	
	@Override
	public void configure(ConnectionSettings settings)
			throws ProviderException {
        // Works on a copy of this object's settings. It copies each recorded result-output value
        // from the supplied settings, then writes the copy into the target and completes.
        ConnectionSettings props = this.settings.copy();
		for (String name : resultOutputNames) {
			props.set(name, settings.get(name));
		}
		if(isRequestReport)
		{
			// Only for RequestReport, IsRestrictedReport is set from isSandboxOperation applied to
			// the reportType parameter.
			props.set("IsRestrictedReport", ConfigReader.valueToString(MarketplaceRequestHandler.isSandboxOperation(params.get("reportType"))));
		}
		ConfigReader.copySettings(props, this.settings.getTarget(), true);
		this.settings.complete();
	}
}
