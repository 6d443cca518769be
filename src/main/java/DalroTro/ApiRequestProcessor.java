/*
 * Sends one API operation and turns its JSON response into output rows. prepare sorts each input
 * column into a request header, a path parameter or a body property, and maps each output column's
 * response path to its column name. execute reads the flags, sets up a JsonRowMapper with this
 * object as its row listener, and sends the body built by prepare. bodyBuilder and pathRenames
 * must be filled before the request is sent. onRow then decides per row whether to push it, while
 * execute pushes a single Success row when multipleRows is off.
 */
package DalroTro;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Sends the request of an API operation and maps the JSON response into rows.
 */
public class ApiRequestProcessor extends AbstractApiCall implements RowListener {

  /**
   * When true, onRow pushes each mapped row and execute returns without writing a Success row.
   */
  private boolean multipleRows = false;

  /**
   * True only for ListUnavailableFBMShipmentServices; it turns on the UnavailableStatus mapping in
   * execute and the value rewrite in onRow.
   */
  private boolean checkUnavailableFbm = false;

  /**
   * The body builder collects all properties that are placed in the request body and generates
   * the final body.
   */
  private final JsonBuilder bodyBuilder = new JsonBuilder();

  /**
   * Maps response paths to the column names under which they are returned.
   */
  private final Hashtable<String, String> pathRenames = new Hashtable<String, String>();


  @Override
  public void execute(ProviderSession con, CallStatement stmt, ResultCallback callback) throws ProviderException {
    this.configure(con, stmt, callback, true);
    multipleRows = ConfigReader.equalsIgnoreCase(context.getInput("multipleRows"), "true");
    checkUnavailableFbm = ConfigReader.isEqual("ListUnavailableFBMShipmentServices", procedureName);
    // A download path needs disk I/O access for this procedure, checked before any request is
    // sent.
    if(!ConfigReader.isNullOrEmpty(context.getInput("DownloadPath"))){
      con.checkAccess("diskio", procedureName);
    }
    ArrayList<String> repeatPath = new ArrayList<String>();
    int count = context.getInputCount("repeatElementPath");
    // With no repeatElementPath inputs, the mapper repeats on /json/payload, so each element found
    // there becomes one row.
    if (count > 0){
      for(int idx=0;idx<count;idx++){
        repeatPath.add(context.getInputAt("repeatElementPath", idx));
      }
    } else {
      repeatPath.add("/json/payload");
    }
    if (!ConfigReader.isNullOrEmpty(contentXpath)){
      // The content path is returned as FileData, which onRow copies into downloadedData.
      pathRenames.put(contentXpath, "FileData");
    }
    JsonRowMapper rowMapper = new JsonRowMapper(context);
    rowMapper.setRepeatPaths(repeatPath);
    rowMapper.setListener(this);
    rowMapper.setPathRenames(pathRenames);
    // The mapper does not push rows itself; onRow pushes them, and only when multipleRows is on.
    rowMapper.setPushRows(false);
    if(checkUnavailableFbm){
      Hashtable<String, String> nonArrayPath = new Hashtable<String, String>();
      // The entry matched under /json/payload by this pattern is returned in the UnavailableStatus
      // column rather than being treated as an array.
      nonArrayPath.put("/json/payload/%/", "UnavailableStatus");
      rowMapper.setNonArrayPaths(nonArrayPath);
    }
    
    this.invokeRequest(getHttpMethod(), "application/json", bodyBuilder.toString(), rowMapper);
    
    // Success is not set when the result is returned as multiple rows.
    if(multipleRows) return;

    // For CreateFulfillmentReturn, a non-empty invalid item reason code or description makes
    // Success false; every other case gives true before the single row is pushed.
    if(ConfigReader.equalsIgnoreCase("CreateFulfillmentReturn", procedureName) && (!ConfigReader.isNullOrEmpty(context.getOutput().get("InvalidItemReasonCode")) || !ConfigReader.isNullOrEmpty(context.getOutput().get("InvalidItemReasonDescription")))){
      context.setOutput("Success", "false");
    } else {
      context.setOutput("Success", "true");
    }
    context.pushRow();
  }

  @Override
  public void onRow(ServiceContext rowctx) throws ProviderException {
    // Only a non-empty FileData replaces downloadedData, so with several rows the last non-empty
    // value is kept.
    if(!ConfigReader.isNullOrEmpty(rowctx.getOutput().get("FileData"))) {
      this.downloadedData =  rowctx.getOutput().get("FileData");
    }
    if(checkUnavailableFbm){
      String unavailableList = rowctx.getOutput().get("UnavailableStatus");
      // A row whose status is ShippingServiceList is dropped before it can be pushed; any other
      // value loses its List suffix through removeSuffix.
      if(ConfigReader.equalsIgnoreCase(unavailableList,"ShippingServiceList")){
        return;
      } else{
        rowctx.getOutput().set("UnavailableStatus", ConfigReader.removeSuffix(unavailableList, "List"));
      }
    }
    if(multipleRows)
      rowctx.pushRow();
  }

  @Override
  public String getHttpMethod() throws ProviderException{
    // A method set for the function wins over the name lists; otherwise PUT and GET come from the
    // two lists, and every other procedure uses POST.
    String functionLevelMethod =  requestContext.get("httpmethod");
    if(!ConfigReader.isNullOrEmpty(functionLevelMethod))
        return functionLevelMethod;
    if (ConfigReader.isOneOf(new String[]{"CreateFulfillmentReturn", "CancelFulfillmentOrder", "SubmitFulfillmentOrderStatus", "CancelShipment"}, procedureName))
        return "PUT";
    if(ConfigReader.isOneOf(new String[]{"CheckVendorTransactionStatus", "GetInboundShipmentLabel","GetAdditionalInputsSchema"}, procedureName))
        return "GET";
    return"POST";
  }

  @Override
  public void prepare() throws ProviderException {
    for(ColumnMeta column : ConnectionStringParser.getColumns(properties, procedureName)){
      String pName = column.getName();
      String pValue = context.getInput(pName);
      String pPath = ConfigReader.coalesce(column.getAttribute("other:xPath"), column.getAttribute("other:fullXPath"));
      // Kind 1 columns and columns without a path are request inputs; all others are response
      // columns renamed at 121.
      if(column.getKind() == 1 || ConfigReader.isNullOrEmpty(pPath)){
        // These two inputs go out as headers: idempotencykey as x-amzn-IdempotencyKey and
        // shippingbusinessid as x-amzn-shipping-business-id.
        if(ConfigReader.matchesAny(new String[]{"shippingbusinessid", "idempotencykey"}, pName, true)){
          requestContext.set("header:name", ConfigReader.equalsIgnoreCase(pName, "idempotencykey") ? "x-amzn-IdempotencyKey" : "x-amzn-shipping-business-id");
          requestContext.set("header:value", pValue);
          continue;
        }
        boolean PathParam = ConfigReader.toBoolean(column.getAttribute("other:pathparam"), false); 
        // A path parameter is added only when its value is non-empty; columns that are not path
        // parameters go to the body builder, even when empty.
        if(PathParam){
          if(!ConfigReader.isNullOrEmpty(pValue))
            pathParameters.add(new NameValuePair(pName, pValue));
        }else{
          builder.addProperty(properties, bodyBuilder, column, pValue, pName, column.getValueType());
        }
      }else{
        pathRenames.put(pPath, pName);
      }
    }
  }
}
