/*
 * Builds two fixed catalogs of table and view definitions, one under the key SellerCentral and one
 * under VendorCentral, and hands them out by that key. Each definition is a String array whose
 * first element is TABLE or VIEW and whose remaining elements alternate attribute name and value,
 * so every array has odd length. The attributes describe request paths, actions, response element
 * paths, paging and insert/update/delete flags. When the class is first initialized, the static
 * map is created, then the static block fills a seller list through addDefinitions and a vendor
 * list through addTableDefinitions and stores each under its key. getDefinitions only reads that
 * map and returns the stored list object itself, so a change one caller makes to a list is seen by
 * every later caller.
 */
package DalroTro;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * All lookups go through static members, so the catalog map is shared by every caller and every
 * instance; an instance made through the implicit public constructor adds only its own separate
 * properties map.
 */
public class ApiTableDefinitions {

	/**
	 * Static initializers run in textual order, so this field initializer has created the map
	 * before the static block further down fills it. Hashtable rejects null keys and values, so a
	 * schema name or list put here must be non-null.
	 */
	private static Hashtable<String, List<String[]>> definitions = new Hashtable<String, List<String[]>>();

	// Each entry: the kind (TABLE or VIEW), followed by attribute name/value pairs.
	private static void addDefinitions(List<String[]> defs) {
		// Entries marked other:isinternal true carry no action, URL or element-path attributes,
		// only the three permission flags and sometimes a description, as here.
		defs.add(new String[] { "VIEW", "title", "AdditionalSellerInputsInternal", "description",
				"Returns the shipment information for an existing shipment.", "other:isinternal", "true",
				"other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		// In this eleven-element array, index 0 is VIEW and the pairs sit at indexes 1-2 (title,
		// AddressInternal), 3-4, 5-6, 7-8 and 9-10, so each name is at an odd index and its value
		// at the next even one; dropping a single value would shift every later pair out of step.
		defs.add(new String[] { "VIEW", "title", "AddressInternal", "other:isinternal", "true", "other:isInsertable",
				"false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		defs.add(new String[] { "VIEW", "title", "BoxInternal", "description",
				"Sets packing information for an inbound plan.", "other:isinternal", "true", "other:isInsertable",
				"false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		// The pathurl value holds two comma-separated alternatives: an empty one before the comma
		// and /{ASIN} after it. Names in braces are placeholders, the form every pathurl in both
		// lists uses. The includedData value is also a comma-separated list, here of two names.
		defs.add(new String[] { "VIEW", "title", "CatalogItems", "desc",
				"The Catalog Items table helps you retrieve item details for items in the catalog.", "other:action",
				"ListMatchingCatalogItems", "other:fullurl", "catalog/2022-04-01/items", "other:pathurl", ",/{ASIN}",
				"other:baseelement", "items/", "other:includedData", "summaries,identifiers",
				"other:supportNextPageParams", "true", "other:isInsertable", "false", "other:isUpdateable", "false",
				"other:isDeletable", "false" });
		// The six subrepeatelement paths here are separated by a comma and a space, unlike the
		// bare commas in other entries. Several of them omit the leading slash and /json prefix
		// that other entries' paths carry.
		defs.add(new String[] { "VIEW", "title", "CatalogItemsClassifications", "desc",
				"The Catalog Items Classifications table helps you retrieve classification details for items in the catalog.",
				"other:action", "ListMatchingCatalogItems", "other:fullurl", "catalog/2022-04-01/items",
				"other:pathurl", ",/{ASIN}", "other:baseelement", "items/", "other:subrepeatelement",
				"json/items/, json/items/classifications, json/items/classifications/classifications, json, json/classifications, json/classifications/classifications",
				"other:includedData", "classifications,identifiers", "other:supportNextPageParams", "true",
				"other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		// This entry spells its key other:subRepeatElement in camel case, while other entries use
		// other:subrepeatelement. Because the arrays are plain strings, an exact comparison treats
		// the two spellings as different names, so a new entry should copy the spelling used by
		// its neighbours for the same endpoint family.
		defs.add(new String[] { "VIEW", "title", "CompetitivePricing", "desc",
				"Returns competitive pricing information for a seller's offer listings based on seller SKU or ASIN.",
				"other:action", "ListPricing", "other:baseelement", "", "other:subRepeatElement",
				"/json/payload/Product/CompetitivePricing/CompetitivePrices", "other:fullurl",
				"products/pricing/v0/competitivePrice", "other:isInsertable", "false", "other:isUpdateable", "false",
				"other:isDeletable", "false" });
		defs.add(new String[] { "VIEW", "title", "CreateInboundPlanRequestInternal", "description",
				"Provides a list of inbound plans with minimal information.", "other:isinternal", "true",
				"other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		defs.add(new String[] { "VIEW", "title", "CustomPlacementInputInternal", "description",
				"Provides a list of all placement options for an inbound plan.", "other:isinternal", "true",
				"other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		// Here the pathurl comma is trailing rather than leading: the alternatives are
		// /{productType} first and an empty one second, the reverse of the CatalogItems order. The
		// repeatelement value likewise lists two paths.
		defs.add(new String[] { "VIEW", "title", "DefinitionsProductType", "description",
				"Retrieve Amazon product type definitions.", "other:action", "getDefinitionsProductType",
				"other:fullurl", "definitions/2020-09-01/productTypes", "other:pathurl", "/{productType},",
				"other:repeatelement", "/json/productTypes,/json", "other:isInsertable", "false", "other:isUpdateable",
				"false", "other:isDeletable", "false" });
		// The flags follow the kind in both lists: each TABLE entry sets at least one of
		// isInsertable, isUpdateable or isDeletable to true, and each VIEW sets all three to
		// false. Keep the kind and the flags in step when changing either. This entry appears with
		// identical pairs in the vendor list.
		defs.add(new String[] { "TABLE", "title", "Destinations", "desc",
				"Returns information about all destinations.", "other:api", "notifications", "other:fullurl",
				"notifications/v1/destinations", "other:pathurl", ",/{destinationId}", "other:action",
				"ListDestinations", "other:isInsertable", "true", "other:isUpdateable", "false", "other:isDeletable",
				"true" });
		// The rdtpath value is a leading slash plus this entry's fullurl plus the second pathurl
		// alternative: fullurl joined with /{shipmentId}, then prefixed by /, gives exactly the
		// rdtpath string.
		defs.add(new String[] { "TABLE", "title", "FBMShipments", "description",
				"Returns the merchant fulfilled shipment information for an existing shipment.", "other:action",
				"getMerchantShipment", "other:fullurl", "mfn/v0/shipments", "other:pathurl", ",/{shipmentId}",
				"other:repeatelement", "/json/payload,/json/payload/ItemList", "other:requiresrdt", "true",
				"other:rdtpath", "/mfn/v0/shipments/{shipmentId}", "other:isInsertable", "true", "other:isUpdateable",
				"false", "other:isDeletable", "false" });
		// This entry names its endpoint only through other:api and has no other:fullurl. Other
		// entries give fullurl alone, api alone, or both, as Destinations does.
		defs.add(new String[] { "VIEW", "title", "Feeds", "desc",
				"The GetFeedSubmissionList operation returns a list of feed submissions.", "other:api", "feeds",
				"other:action", "ListFeeds", "other:baseelement", "", "other:pathurl", ",/{feedid}",
				"other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		// The subRepeatElement path here has neither a leading slash nor a /json prefix. Element
		// paths in these lists come in all three forms: bare, slash-led, and /json-led.
		defs.add(new String[] { "VIEW", "title", "FeesEstimate", "desc",
				"Returns the estimated fees for the listed products.", "other:fullurl",
				"products/fees/v0/feesEstimate", "other:action", "GetEstimatedFees", "other:subRepeatElement",
				"FeesEstimate/FeeDetailList/", "other:isInsertable", "false", "other:isUpdateable", "false",
				"other:isDeletable", "false" });
		// pageTokenPath names where the next-page token sits, with a capital N in NextToken.
		// Transactions uses payload/nextToken with a lowercase n. These values are exact path
		// strings, so the letter case must match the element being read.
		defs.add(new String[] { "VIEW", "title", "FinancialEventGroups", "description",
				"Returns all financial events for the specified financial event group.", "other:action",
				"listFinancialEventGroups", "other:fullurl", "finances/v0/financialEventGroups", "other:repeatelement",
				"/json/payload/FinancialEventGroupList", "other:pageTokenPath", "payload/NextToken",
				"other:supportNextPageParams", "true", "other:isInsertable", "false", "other:isUpdateable", "false",
				"other:isDeletable", "false" });
		// fullurl ends with a slash and pathUrl starts without one, so joining the two yields
		// exactly one slash before the two placeholders. The inbound entries spell the key
		// other:pathUrl, while most other entries use other:pathurl.
		defs.add(new String[] { "VIEW", "title", "InboundDeliveryChallanDocument", "description",
				"Provide delivery challan document for PCP transportation in India marketplace.", "other:action",
				"getDeliveryChallanDocument", "other:fullurl", "inbound/fba/2024-03-20/inboundPlans/", "other:pathUrl",
				"{inboundPlanId}/shipments/{shipmentId}/deliveryChallanDocument", "other:repeatelement",
				"/documentDownload", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable",
				"false" });
		// pageTokenPath here starts with a slash, unlike the "pagination/nextToken" of the other
		// inbound entries.
		defs.add(new String[] { "TABLE", "title", "InboundDeliveryWindowOptions", "description",
				"Retrieves all delivery window options for a shipment.", "other:action", "listDeliveryWindowOptions",
				"other:fullurl", "inbound/fba/2024-03-20/inboundPlans/", "other:pathUrl",
				"{inboundPlanId}/shipments/{shipmentId}/deliveryWindowOptions", "other:pageTokenPath",
				"/pagination/nextToken", "other:repeatelement", "/deliveryWindowOptions", "other:isInsertable", "true",
				"other:isUpdateable", "false", "other:isDeletable", "false" });
		// This is a TABLE only because isUpdateable is true; insert and delete stay false. It has
		// no pathUrl, so fullurl is its complete path.
		defs.add(new String[] { "TABLE", "title", "InboundItemComplianceDetails", "description",
				"List the inbound compliance details for MSKUs in a given marketplace.", "other:action",
				"listItemComplianceDetails", "other:fullurl", "inbound/fba/2024-03-20/items/compliance",
				"other:repeatelement", "/complianceDetails", "other:isInsertable", "false", "other:isUpdateable",
				"true", "other:isDeletable", "false" });
		defs.add(new String[] { "VIEW", "title", "InboundItemsInternal", "description",
				"Provides a list of all inbound item parameters.", "other:isinternal", "true", "other:isInsertable",
				"false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		// The single placeholder {operationId} follows directly on the trailing slash of fullurl,
		// and repeatelement points at the /json root rather than at a list inside it.
		defs.add(new String[] { "VIEW", "title", "InboundOperationStatus", "description",
				"Gets the status of the processing of an asynchronous API call.", "other:action",
				"getInboundOperationStatus", "other:fullurl", "inbound/fba/2024-03-20/operations/", "other:pathUrl",
				"{operationId}", "other:repeatelement", "/json", "other:isInsertable", "false", "other:isUpdateable",
				"false", "other:isDeletable", "false" });
		defs.add(new String[] { "VIEW", "title", "InboundPackageListInternal", "other:isinternal", "true",
				"other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		// The path needs two placeholders, {inboundPlanId} and {packingGroupId}. Its pageTokenPath
		// has no leading slash, the form the other inbound entries share.
		defs.add(new String[] { "VIEW", "title", "InboundPackingGroupBoxes", "description",
				"Retrieves a page of boxes from a given packing group.", "other:action", "listPackingGroupBoxes",
				"other:fullurl", "inbound/fba/2024-03-20/inboundPlans/", "other:pathUrl",
				"{inboundPlanId}/packingGroups/{packingGroupId}/boxes", "other:pageTokenPath", "pagination/nextToken",
				"other:repeatelement", "/boxes", "other:isInsertable", "false", "other:isUpdateable", "false",
				"other:isDeletable", "false" });
		// When an entry has both repeatelement and subrepeatelement, each sub path extends its
		// repeat path, as /items/prepInstructions extends /items. InboundPlanBoxes,
		// InboundSelfShipAppointmentSlots, OrderItems, VendorOrderItems and VendorOrderStatus
		// follow the same nesting.
		defs.add(new String[] { "VIEW", "title", "InboundPackingGroupItems", "description",
				"Retrieves a page of items in a given packing group.", "other:action", "listPackingGroupItems",
				"other:fullurl", "inbound/fba/2024-03-20/inboundPlans/", "other:pathUrl",
				"{inboundPlanId}/packingGroups/{packingGroupId}/items", "other:pageTokenPath", "pagination/nextToken",
				"other:repeatelement", "/items", "other:subrepeatelement", "/items/prepInstructions",
				"other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		defs.add(new String[] { "TABLE", "title", "InboundPackingOptions", "description",
				"Retrieves a list of all packing options for an inbound plan.", "other:action", "listPackingOptions",
				"other:fullurl", "inbound/fba/2024-03-20/inboundPlans/", "other:pathUrl",
				"{inboundPlanId}/packingOptions", "other:pageTokenPath", "pagination/nextToken", "other:repeatelement",
				"/packingOptions", "other:isUpdatable", "false", "other:isInsertable", "true", "other:isUpdateable",
				"false", "other:isDeletable", "false" });
		defs.add(new String[] { "TABLE", "title", "InboundPlacementOptions", "description",
				"Provides a list of all placement options for an inbound plan.", "other:action", "listPlacementOptions",
				"other:fullurl", "inbound/fba/2024-03-20/inboundPlans/", "other:pathUrl", "{inboundPlanId}/placementOptions",
				"other:pageTokenPath", "pagination/nextToken", "other:repeatelement", "/placementOptions",
				"other:isUpdatetable", "false", "other:isInsertable", "true", "other:isUpdateable", "false",
				"other:isDeletable", "false" });
		// Unlike the other inbound entries, this one uses the lowercase key other:pathurl with a
		// leading-comma value. That gives an empty alternative and a slash-led /{inboundPlanId},
		// against a fullurl with no trailing slash.
		defs.add(new String[] { "TABLE", "title", "InboundPlan", "description",
				"Provides a list of inbound plans with minimal information.", "other:action", "getInboundPlan",
				"other:fullurl", "inbound/fba/2024-03-20/inboundPlans", "other:pathurl", ",/{inboundPlanId}",
				"other:pageTokenPath", "pagination/nextToken", "other:repeatelement", "/json,/json/inboundPlans",
				"other:isUpdatetable", "false", "other:isInsertable", "true", "other:isUpdateable", "false",
				"other:isDeletable", "false" });
		// The sub path /boxes/items nests under the repeat path /boxes. Paging uses the shared
		// pagination/nextToken form.
		defs.add(new String[] { "VIEW", "title", "InboundPlanBoxes", "description",
				"Provides a paginated list of box packages in an inbound plan.", "other:action", "listInboundPlanBoxes",
				"other:fullurl", "inbound/fba/2024-03-20/inboundPlans/", "other:pathUrl", "{inboundPlanId}/boxes",
				"other:repeatelement", "/boxes", "other:subrepeatelement", "/boxes/items", "other:pageTokenPath",
				"pagination/nextToken", "other:isInsertable", "false", "other:isUpdateable", "false",
				"other:isDeletable", "false" });
		defs.add(new String[] { "VIEW", "title", "InboundPlanItems", "description",
				"Provides a paginated list of item packages in an inbound plan.", "other:action", "listInboundPlanItems",
				"other:fullurl", "inbound/fba/2024-03-20/inboundPlans/", "other:pathUrl", "{inboundPlanId}/items",
				"other:pageTokenPath", "pagination/nextToken", "other:repeatelement", "/items/", "other:isInsertable",
				"false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		defs.add(new String[] { "VIEW", "title", "InboundPlanPallets", "description",
				"Provides a paginated list of pallet packages in an inbound plan.", "other:action",
				"listInboundPlanPallets", "other:fullurl", "inbound/fba/2024-03-20/inboundPlans/", "other:pathUrl",
				"{inboundPlanId}/pallets", "other:pageTokenPath", "pagination/nextToken", "other:repeatelement",
				"/pallets", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable",
				"false" });
		// Both the repeat path and its nested slots path start with the same long element name.
		// Changing one without the other would break the prefix relation the other nested pairs in
		// these lists keep.
		defs.add(new String[] { "TABLE", "title", "InboundSelfShipAppointmentSlots", "description",
				"Retrieves a list of available self-ship appointment slots used to drop off a shipment at a warehouse.",
				"other:action", "getSelfShipAppointmentSlots", "other:fullurl", "inbound/fba/2024-03-20/inboundPlans/",
				"other:pathUrl", "{inboundPlanId}/shipments/{shipmentId}/selfShipAppointmentSlots",
				"other:pageTokenPath", "pagination/nextToken", "other:repeatelement", "/selfShipAppointmentSlotsAvailability",
				"other:subrepeatelement", "/selfShipAppointmentSlotsAvailability/slots",
				"other:isUpdatetable", "false", "other:isInsertable", "true", "other:isUpdateable", "false",
				"other:isDeletable", "false" });
		defs.add(new String[] { "VIEW", "title", "InboundShipmentBoxes", "description",
				"Provides a paginated list of box packages in a shipment.", "other:action", "listShipmentBoxes",
				"other:fullurl", "inbound/fba/2024-03-20/inboundPlans/", "other:pathUrl",
				"{inboundPlanId}/shipments/{shipmentId}/boxes", "other:pageTokenPath", "pagination/nextToken",
				"other:repeatelement", "/boxes", "other:isInsertable", "false", "other:isUpdateable", "false",
				"other:isDeletable", "false" });
		// pathurl holds two alternatives with no leading slash, because fullurl ends in a slash.
		// The second repeats the first and adds /{contentUpdatePreviewId}, so both need
		// {inboundPlanId} and {shipmentId}.
		defs.add(new String[] { "TABLE", "title", "InboundShipmentContentUpdatePreview", "description",
				"Retrieve a paginated list of shipment content update previews for a given shipment.", "other:action",
				"getShipmentContentUpdatePreview", "other:fullurl", "inbound/fba/2024-03-20/inboundPlans/",
				"other:pathurl", "{inboundPlanId}/shipments/{shipmentId}/contentUpdatePreviews,{inboundPlanId}/shipments/{shipmentId}/contentUpdatePreviews/{contentUpdatePreviewId}",
				"other:pageTokenPath", "pagination/nextToken", "other:repeatelement", "/contentUpdatePreviews",
				"other:isUpdatetable", "false", "other:isInsertable", "true", "other:isUpdateable", "false",
				"other:isDeletable", "false" });
		// This entry carries both other:api and other:fullurl, plus an other:operation. Neither
		// pathurl alternative is empty: the first has no placeholder and the second needs
		// {shipmentId}.
		defs.add(new String[] { "VIEW", "title", "InboundShipmentItems", "desc",
				"Returns a list of items in a specified inbound shipment.", "other:fullurl", "fba/inbound/v0/",
				"other:pathurl", "shipmentItems,shipments/{shipmentId}/items", "other:api", "fba/inbound",
				"other:operation", "shipmentItems", "other:action", "ListInboundShipmentItems", "other:baseelement",
				"ItemData", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable",
				"false" });
		defs.add(new String[] { "VIEW", "title", "InboundShipmentPallets", "description",
				"Provides a paginated list of pallet packages in a shipment.", "other:action", "listShipmentPallets",
				"other:fullurl", "inbound/fba/2024-03-20/inboundPlans/", "other:pathUrl",
				"{inboundPlanId}/shipments/{shipmentId}/pallets", "other:pageTokenPath", "pagination/nextToken",
				"other:repeatelement", "/pallets", "other:isInsertable", "false", "other:isUpdateable", "false",
				"other:isDeletable", "false" });
		// baseelement names a single element, ShipmentData, with no slashes. The pathurl
		// empty-first pattern matches CatalogItems.
		defs.add(new String[] { "VIEW", "title", "InboundShipments", "desc",
				"Returns a list of inbound shipments based on criteria that you specify.", "other:fullurl",
				"fba/inbound/v0/shipments", "other:pathurl", ",/{shipmentId}", "other:api", "fba/inbound",
				"other:action", "ListInboundShipments", "other:baseelement", "ShipmentData", "other:isInsertable",
				"false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		defs.add(new String[] { "VIEW", "title", "InboundTransportationOptions", "description",
				"Retrieves all transportation options for a shipment.", "other:action", "listTransportationOptions",
				"other:fullurl", "inbound/fba/2024-03-20/inboundPlans/", "other:pathUrl",
				"{inboundPlanId}/transportationOptions", "other:pageTokenPath", "pagination/nextToken",
				"other:repeatelement", "/transportationOptions", "other:isInsertable", "false", "other:isUpdateable",
				"false", "other:isDeletable", "false" });
		defs.add(new String[] { "VIEW", "title", "InboundTransportDataInternal", "other:isinternal", "true",
				"other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		// The endpoint is given through api and operation, with no fullurl. The xmlns:other pair
		// carries a namespace URI as its value rather than a setting, and a handful of entries in
		// both lists repeat it with differing URIs.
		defs.add(new String[] { "VIEW", "title", "InventorySupply", "desc",
				"Returns information about the availability of inventory that a seller has in Amazon's fulfillment network and in current inbound shipments. You can check the current availability status for your Fulfillment by Amazon inventory as well as discover when availability status changes.",
				"xmlns:other", "http://www.vendor-one.example/ns/script/2/other", "other:api", "fba/inventory",
				"other:operation", "summaries", "other:action", "ListInventorySupply", "other:baseelement",
				"inventorySummaries", "other:supportNextPageParams", "true", "other:isInsertable", "false",
				"other:isUpdateable", "false", "other:isDeletable", "false" });
		defs.add(new String[] { "VIEW", "title", "ItemInternal", "description",
				"Returns the shipment information for an existing shipment.", "other:isinternal", "true",
				"other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		// Placeholder names are exact strings, and this one is {Asin} while CatalogItems uses
		// {ASIN]. The trailing slash on fullurl meets a pathurl with no leading slash.
		defs.add(new String[] { "VIEW", "title", "ItemOffers", "desc",
				"Returns the lowest priced offers for a single item based on ASIN.", "other:action",
				"ListProductOffers", "other:baseelement", "Offers", "other:pathurl", "{Asin}/offers",
				"other:fullurl", "products/pricing/v0/items/", "other:isInsertable", "false", "other:isUpdateable",
				"false", "other:isDeletable", "false" });
		defs.add(new String[] { "VIEW", "title", "ItemsInternal", "other:isinternal", "true", "xmlns:other",
				"http://vendor-two.example/ns?v1", "other:isInsertable", "false", "other:isUpdateable", "false",
				"other:isDeletable", "false" });
		defs.add(new String[] { "VIEW", "title", "ListingOffers", "desc", "Generated schema file.", "xmlns:other",
				"http://vendor-three.example/ns?v1", "other:action", "ListProductOffers", "other:baseelement", "Offers",
				"other:pathurl", "{SellerSKU}/offers", "other:fullurl", "products/pricing/v0/listings/",
				"other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		// In each list this is the only entry with all three permission flags true. Both pathurl
		// alternatives start with /{sellerId}, and the second adds /{sku}.
		defs.add(new String[] { "TABLE", "title", "ListingsItems", "desc",
				"Returns details about a listings item for a selling partner.", "other:api", "listings",
				"other:operation", "items", "other:action", "listingsitems", "other:baseelement", "",
				"other:includedData", "procurement,fulfillmentAvailability,attributes", "other:pathurl",
				"/{sellerId},/{sellerId}/{sku}", "other:repeatelement", "/json/items,/json", "other:isInsertable",
				"true", "other:isUpdateable", "true", "other:isDeletable", "true" });
		// Only one pathurl alternative is given, so both {sellerId} and {sku} are needed. Only the
		// update flag is true, which is what makes it a TABLE.
		defs.add(new String[] { "TABLE", "title", "ListingsItemsAttributes", "desc",
				"Returns details about a listings item attributes for a selling partner.", "other:api", "listings",
				"other:operation", "items", "other:action", "listingsitems", "other:includedData", "attributes",
				"other:pathurl", "/{sellerId}/{sku}", "other:repeatelement", "/json/attributes", "other:isInsertable",
				"false", "other:isUpdateable", "true", "other:isDeletable", "false" });
		defs.add(new String[] { "VIEW", "title", "ListingsItemsAttributesInternal", "other:isinternal", "true",
				"other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		// repeatelement lists four paths, two item-level and two root-level, in the same order as
		// the ListingsItemsOffers entry below. includedData differs, naming issues instead of
		// offers.
		defs.add(new String[] { "VIEW", "title", "ListingsItemsIssues", "desc",
				"Returns details about a listings item issues for a selling partner.", "other:api", "listings",
				"other:operation", "items", "other:action", "listingsitems", "other:includedData", "issues",
				"other:pathurl", "/{sellerId},/{sellerId}/{sku}", "other:repeatelement",
				"/json/items/issues,/json/issues,/json/items,/json", "other:isInsertable", "false",
				"other:isUpdateable", "false", "other:isDeletable", "false" });
		defs.add(new String[] { "VIEW", "title", "ListingsItemsOffers", "desc",
				"Returns details about a listings item offers for a selling partner.", "other:api", "listings",
				"other:operation", "items", "other:action", "listingsitems", "other:includedData", "offers",
				"other:pathurl", "/{sellerId},/{sellerId}/{sku}", "other:repeatelement",
				"/json/items/offers,/json/offers,/json/items,/json", "other:isInsertable", "false",
				"other:isUpdateable", "false", "other:isDeletable", "false" });
		defs.add(new String[] { "VIEW", "title", "ListingsItemsSummaries", "desc",
				"Returns details about a listings item summaries for a selling partner.", "other:api", "listings",
				"other:operation", "items", "other:action", "listingsitems", "other:pathurl",
				"/{sellerId},/{sellerId}/{sku}", "other:repeatelement", "/json/items,/json", "other:includedData",
				"summaries", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable",
				"false" });
		defs.add(new String[] { "VIEW", "title", "OrderItemMinInternal", "other:isinternal", "true",
				"other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		// This entry spells other:rdtDataElements, other:repeatElement and other:subRepeatElement
		// in camel case, while Orders uses other:rdtdataelements in lowercase. Exact string
		// matching tells these spellings apart.
		defs.add(new String[] { "VIEW", "title", "OrderItems", "desc",
				"Returns order items based on the Amazon Order Id that you specify.", "other:api", "orders",
				"other:action", "ListOrderItems", "other:rdt", "true", "other:rdtDataElements", "buyerInfo",
				"other:baseelement", "OrderItems", "other:repeatElement", "/payload/", "other:subRepeatElement",
				"/payload/OrderItems", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable",
				"false" });
		// This entry gives only action and fullurl, with no pathurl, element path or paging
		// attribute.
		defs.add(new String[] { "VIEW", "title", "OrderMetrics", "desc",
				"Returns aggregated order metrics for a given interval, broken down by granularity, for a given buyer type.",
				"other:action", "ListMetrics", "other:fullurl", "sales/v1/orderMetrics", "other:isInsertable", "false",
				"other:isUpdateable", "false", "other:isDeletable", "false" });
		defs.add(new String[] { "VIEW", "title", "Orders", "desc",
				"Returns orders created or updated during a time frame that you specify.", "other:api", "orders",
				"other:action", "ListOrders", "other:baseelement", "Orders", "other:rdt", "true",
				"other:rdtdataelements", "shippingAddress", "other:isInsertable", "false", "other:isUpdateable",
				"false", "other:isDeletable", "false" });
		defs.add(new String[] { "VIEW", "title", "OrderScheduleDetailsListInternal", "other:isinternal", "true",
				"other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		// pathurl has three alternatives: empty, /inventory/{featureName}, and that path plus
		// /{sellerSku}. The two subRepeatElement paths are bare, with no leading slash.
		defs.add(new String[] { "VIEW", "title", "OutboundFeatures", "desc",
				"Returns a list of features available for Multi-Channel Fulfillment orders in the marketplace you specify, and whether the seller for which you made the call is enrolled for each feature.",
				"other:fullurl", "fba/outbound/2020-07-01/features", "other:pathurl",
				",/inventory/{featureName},/inventory/{featureName}/{sellerSku}", "other:action", "listfeatures",
				"other:subRepeatElement", "payload/features/,payload/featureSkus/", "other:isInsertable", "false",
				"other:isUpdateable", "false", "other:isDeletable", "false" });
		defs.add(new String[] { "VIEW", "title", "OutboundFulfillmentOrderItems", "desc",
				"Returns the fulfillment order items indicated by the specified order identifier.", "other:fullurl",
				"fba/outbound/2020-07-01/fulfillmentOrders", "other:pathurl", "/{sellerFulfillmentOrderId}",
				"other:action", "listfulfillmentorderitems", "other:baseelement", "fulfillmentOrderItems",
				"other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		// Three outbound entries share this fullurl. OutboundFulfillmentOrderItems and
		// OutboundReturnItems also share action and pathurl, and only the former names a
		// baseelement. This one is a TABLE with insert and update true.
		defs.add(new String[] { "TABLE", "title", "OutboundFulfillmentOrders", "desc",
				"Returns a list of fulfillment orders fulfilled after (or at) a specified date-time, or indicated by the next token parameter.",
				"other:fullurl", "fba/outbound/2020-07-01/fulfillmentOrders", "other:pathurl",
				",/{sellerFulfillmentOrderId}", "other:action", "listfulfillmentorders", "other:isInsertable", "true",
				"other:isUpdateable", "true", "other:isDeletable", "false" });
		// subrepeatelement holds two bare paths that share the payload/fulfillmentPreviews/
		// prefix, one per nested list, and baseelement names the parent element.
		defs.add(new String[] { "VIEW", "title", "OutboundFulfillmentsPreview", "desc",
				"Returns a list of fulfillment order previews based on shipping criteria that you specify.",
				"xmlns:other", "http://vendor-three.example/ns?v1", "other:fullurl",
				"fba/outbound/2020-07-01/fulfillmentOrders/preview", "other:action", "listfulfillmentspreview",
				"other:subrepeatelement",
				"payload/fulfillmentPreviews/fulfillmentPreviewShipments/,payload/fulfillmentPreviews/unfulfillablePreviewItems/",
				"other:baseelement", "fulfillmentPreviews", "other:isInsertable", "false", "other:isUpdateable",
				"false", "other:isDeletable", "false" });
		defs.add(new String[] { "VIEW", "title", "OutboundPackageTracking", "desc",
				"Returns delivery tracking information for a package in an outbound shipment for a Multi-Channel Fulfillment order.",
				"xmlns:other", "http://vendor-three.example/ns?v1", "other:fullurl", "fba/outbound/2020-07-01/tracking",
				"other:subrepeatelement", "payload/trackingEvents/", "other:action", "listpackagetracking",
				"other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		defs.add(new String[] { "VIEW", "title", "OutboundReturnItems", "desc",
				"An array of items that Amazon accepted for return. Returns empty if no items were accepted for return.",
				"xmlns:other", "http://vendor-two.example/ns?v1", "other:fullurl", "fba/outbound/2020-07-01/fulfillmentOrders",
				"other:pathurl", "/{sellerFulfillmentOrderId}", "other:action", "listfulfillmentorderitems",
				"other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		// The subrepeatelement path here is /json-led and ends with a slash, unlike the bare paths
		// of the neighbouring outbound entries.
		defs.add(new String[] { "VIEW", "title", "OutboundReturnReasons", "desc",
				"Returns a list of return reason codes for a seller SKU in a given marketplace.", "xmlns:other",
				"http://vendor-two.example/ns?v1", "other:fullurl", "fba/outbound/2020-07-01/returnReasonCodes",
				"other:action", "listreasoncodes", "other:subrepeatelement", "/json/payload/reasonCodeDetails/",
				"other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		defs.add(new String[] { "VIEW", "title", "PackageInternal", "other:isinternal", "true", "xmlns:other",
				"http://vendor-two.example/ns?v1", "other:isInsertable", "false", "other:isUpdateable", "false",
				"other:isDeletable", "false" });
		defs.add(new String[] { "VIEW", "title", "PackageItemsInternal", "other:isinternal", "true",
				"other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		defs.add(new String[] { "VIEW", "title", "PrepDetailInternal", "other:isinternal", "true",
				"other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		// This entry shares action ListPricing with CompetitivePricing. The two differ in fullurl
		// and in the subRepeatElement path, so the action alone does not identify an entry.
		defs.add(new String[] { "VIEW", "title", "ProductPricing", "desc", "Generated schema file.", "xmlns:other",
				"http://vendor-three.example/ns?v1", "other:fullurl", "products/pricing/v0/price", "other:baseelement", "",
				"other:subRepeatElement", "/json/payload/Product/Offers", "other:action", "ListPricing",
				"other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		// Like Feeds, this entry names its endpoint through other:api alone. The placeholder
		// {reportid} is lowercase, so a substitution must use exactly that name.
		defs.add(new String[] { "VIEW", "title", "ReportList", "desc",
				"Returns report details for the reports that match the filters that you specify.", "other:api",
				"reports", "other:action", "GetReportList", "other:baseelement", "", "other:pathurl", ",/{reportid}",
				"other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		// This entry has no action, api, fullurl or element path, only its description and the
		// three false flags. The description is the same text as ReportList's.
		defs.add(new String[] { "VIEW", "title", "ReportTypes", "desc",
				"Returns report details for the reports that match the filters that you specify.", "other:isInsertable",
				"false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		// fullurl ends with a slash and pathurl starts with {shipmentId} and no slash, giving one
		// slash between them. The document list sits at a deep /json-led subrepeatelement path.
		defs.add(new String[] { "VIEW", "title", "ShippingDocuments", "desc",
				"Returns the shipping documents associated with a package in a shipment.", "other:fullurl",
				"shipping/v2/shipments/", "other:pathurl", "{shipmentId}/documents", "other:subrepeatelement",
				"/json/payload/packageDocumentDetail/packageDocuments", "other:action", "getShippingDocuments",
				"other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		// repeatelement lists two slash-led paths that start at /payload rather than /json, one
		// for rates and one for ineligible rates.
		defs.add(new String[] { "VIEW", "title", "ShippingRates", "desc",
				"Returns the available shipping service offerings.", "other:fullurl",
				"shipping/v2/shipments/rates", "other:action", "getShippingRates", "other:repeatelement",
				"/payload/rates,/payload/ineligibleRates", "other:isInsertable", "false", "other:isUpdateable",
				"false", "other:isDeletable", "false" });
		defs.add(new String[] { "VIEW", "title", "ShippingTracking", "desc",
				"Returns tracking information for a purchased shipment.", "other:fullurl", "shipping/v2/tracking",
				"other:subrepeatelement", "/json/payload/eventHistory/", "other:action", "getShipping",
				"other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		// Both pathurl alternatives need {notificationType}, so unlike Destinations there is no
		// empty alternative. The second adds /{subscriptionId}.
		defs.add(new String[] { "TABLE", "title", "Subscriptions", "desc",
				"Returns information about subscriptions of the specified notification type.", "other:api",
				"notifications", "other:fullurl", "notifications/v1/subscriptions", "other:pathurl",
				"/{notificationType},/{notificationType}/{subscriptionId}", "other:action", "ListSubscriptions",
				"other:isInsertable", "true", "other:isUpdateable", "false", "other:isDeletable", "true" });
		// pageTokenPath uses payload/nextToken with a lowercase n, paired with
		// supportNextPageParams true.
		defs.add(new String[] { "VIEW", "title", "Transactions", "description",
				"Returns transactions for the given parameters.", "other:action", "listTransactions", "other:fullurl",
				"finances/2024-06-19/transactions", "other:pageTokenPath", "payload/nextToken",
				"other:repeatelement", "/json/payload/transactions", "other:supportNextPageParams", "true",
				"other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		defs.add(new String[] { "VIEW", "title", "UpdatePackageDetailsListInternal", "other:isinternal", "true",
				"other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		// This is the last seller entry. Entries in both lists are kept in case-insensitive
		// alphabetical order of title, so a new entry can be placed by its title.
		defs.add(new String[] { "VIEW", "title", "WeightInternal", "other:isinternal", "true", "xmlns:other",
				"http://vendor-two.example/ns?v1", "other:isInsertable", "false", "other:isUpdateable", "false",
				"other:isDeletable", "false" });
	}


	// The seller list (addDefinitions) and the vendor list (addTableDefinitions), each filled once.
	static {
		// Each schema gets its own ArrayList, so a title found in both lists, such as CatalogItems
		// or Subscriptions, is held as two separate arrays. Editing one leaves the other as it
		// was, and the copies already differ: PackageInternal carries an xmlns:other pair only in
		// the seller list.
		List<String[]> seller = new ArrayList<String[]>();
		addDefinitions(seller);
		// These two keys are the only names getDefinitions can resolve. Lookup is exact and
		// case-sensitive.
		definitions.put("SellerCentral", seller);
		List<String[]> vendor = new ArrayList<String[]>();
		// Filled by the second builder. Since put is called once per distinct key, neither list
		// replaces the other.
		addTableDefinitions(vendor);
		definitions.put("VendorCentral", vendor);
	}

	/** The entries of the schema of that name (SellerCentral or VendorCentral), or null. */
	public static List<String[]> getDefinitions(String schema) {
		// An unknown name returns null. A null name makes Hashtable.get throw
		// NullPointerException. A known name returns the stored list itself, not a copy, so adding
		// to or removing from it changes the catalog for every later caller.
		return definitions.get(schema);
	}

	private Hashtable<String, String> properties = new Hashtable<String, String>();

	// Each entry is the kind (TABLE or VIEW) followed by attribute name/value pairs.
	private static void addTableDefinitions(List<String[]> definitions) {

		// Here definitions is the List parameter, which hides the static map of the same name.
		// Each add therefore goes to the list the static block passed in, and the map can be
		// reached inside this method only through the class-qualified name.
		definitions.add(new String[] { "VIEW", "title", "AdditionalDetailsInternal", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		definitions.add(new String[] { "VIEW", "title", "AddressInternal", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		// The pairs match the seller-list CatalogItems entry exactly, but this array is a separate
		// object, so a change to one entry must be repeated in the other.
		definitions.add(new String[] { "VIEW", "title", "CatalogItems", "desc", "The Catalog Items table helps you retrieve item details for items in the catalog.", "other:action", "ListMatchingCatalogItems", "other:fullurl", "catalog/2022-04-01/items", "other:pathurl", ",/{ASIN}", "other:baseelement", "items/", "other:includedData", "summaries,identifiers", "other:supportNextPageParams", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		definitions.add(new String[] { "VIEW", "title", "CatalogItemsClassifications", "desc", "The Catalog Items Classifications table helps you retrieve classification details for items in the catalog.", "other:action", "ListMatchingCatalogItems", "other:fullurl", "catalog/2022-04-01/items", "other:pathurl", ",/{ASIN}", "other:baseelement", "items/", "other:subrepeatelement", "json/items/, json/items/classifications, json/items/classifications/classifications, json, json/classifications, json/classifications/classifications", "other:includedData", "classifications,identifiers", "other:supportNextPageParams", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		definitions.add(new String[] { "VIEW", "title", "ChargeDetailsInternal", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		definitions.add(new String[] { "VIEW", "title", "ContainerIdentificationInternal", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		// This internal entry carries an xmlns:other namespace pair, as do PackedItemsInternal,
		// TaxRegistrationInternal and three of the vendor shipping views further down.
		definitions.add(new String[] { "VIEW", "title", "ContainerInternal", "other:isinternal", "true", "xmlns:other", "http://apiscript.com/ns?v1", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		definitions.add(new String[] { "VIEW", "title", "ContainerItemInternal", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		definitions.add(new String[] {"VIEW", "title", "DefinitionsProductType", "description", "Retrieve Amazon product type definitions.", "other:action", "getDefinitionsProductType","other:fullurl", "definitions/2020-09-01/productTypes" , "other:pathurl", "/{productType},", "other:repeatelement", "/json/productTypes,/json", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		definitions.add(new String[] {"TABLE", "title", "Destinations", "desc", "Returns information about all destinations.", "other:api", "notifications", "other:fullurl", "notifications/v1/destinations", "other:pathurl", ",/{destinationId}","other:action","ListDestinations", "other:isInsertable", "true", "other:isUpdateable", "false", "other:isDeletable", "true" });

		// This entry spells the key other:pagetokenpath in lowercase, unlike the camel-case
		// spelling elsewhere. It shares action, fullurl and pathurl with DirectFulfillmentOrders
		// and adds two item-level paths to the same two root paths.
		definitions.add(new String[] { "VIEW", "title", "DirectFulfillmentOrderItems", "description", "Returns a list of order items from purchase orders created during the time frame that you specify.", "other:action", "getDFOrders", "other:fullurl", "vendor/directFulfillment/orders/2021-12-28/purchaseOrders", "other:pagetokenpath", "pagination/nextToken", "other:pathurl", ",/{purchaseOrderNumber}", "other:repeatelement", "/json,/json/orders,/json/orders/orderDetails/items,/json/orderDetails/items", "other:requiresrdt", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		// The two repeatelement paths are the first two of DirectFulfillmentOrderItems, so the two
		// views read the same response up to the order level.
		definitions.add(new String[] { "VIEW", "title", "DirectFulfillmentOrders", "description", "Returns a list of purchase orders created during the time frame that you specify.", "other:action", "getDFOrders", "other:fullurl", "vendor/directFulfillment/orders/2021-12-28/purchaseOrders", "other:pagetokenpath", "pagination/nextToken", "other:pathurl", ",/{purchaseOrderNumber}", "other:repeatelement", "/json,/json/orders", "other:requiresrdt", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		definitions.add(new String[] { "VIEW", "title", "InvoiceItemInternal", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		definitions.add(new String[] { "VIEW", "title", "ItemDetailsInternal", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		// This array has the same pairs as the seller-list ListingsItems and is again the only
		// entry in its list with all three flags true.
		definitions.add(new String[] { "TABLE", "title", "ListingsItems", "desc", "Returns details about a listings item for a selling partner.", "other:api", "listings", "other:operation", "items", "other:action", "listingsitems", "other:baseelement", "", "other:includedData", "procurement,fulfillmentAvailability,attributes", "other:pathurl", "/{sellerId},/{sellerId}/{sku}", "other:repeatelement", "/json/items,/json", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });

		definitions.add(new String[] { "TABLE", "title", "ListingsItemsAttributes", "desc", "Returns details about a listings item attributes for a selling partner.", "other:api", "listings", "other:operation", "items", "other:action", "listingsitems", "other:includedData", "attributes", "other:pathurl", "/{sellerId}/{sku}", "other:repeatelement", "/json/attributes", "other:isInsertable", "false", "other:isUpdateable", "true", "other:isDeletable", "false" });

		definitions.add(new String[] { "VIEW", "title", "ListingsItemsIssues", "desc", "Returns details about a listings item issues for a selling partner.", "other:api", "listings", "other:operation", "items", "other:action", "listingsitems", "other:includedData", "issues", "other:pathurl", "/{sellerId},/{sellerId}/{sku}", "other:repeatelement", "/json/items/issues,/json/issues,/json/items,/json", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		definitions.add(new String[] { "VIEW", "title", "ListingsItemsOffers", "desc", "Returns details about a listings item offers for a selling partner.", "other:api", "listings", "other:operation", "items", "other:action", "listingsitems", "other:includedData", "offers", "other:pathurl", "/{sellerId},/{sellerId}/{sku}", "other:repeatelement", "/json/items/offers,/json/offers,/json/items,/json", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		definitions.add(new String[] { "VIEW", "title", "ListingsItemsSummaries", "desc", "Returns details about a listings item summaries for a selling partner.", "other:api", "listings", "other:operation", "items", "other:action", "listingsitems", "other:pathurl", "/{sellerId},/{sellerId}/{sku}", "other:repeatelement", "/json/items,/json", "other:includedData", "summaries", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		definitions.add(new String[] { "VIEW", "title", "OrderAckInternal", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		definitions.add(new String[] { "VIEW", "title", "OrderAcknowledgementItemInternal", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		definitions.add(new String[] { "VIEW", "title", "OrderItemAckInternal", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		definitions.add(new String[] { "VIEW", "title", "OrderItemAcknowledgementInternal", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		definitions.add(new String[] { "VIEW", "title", "PackageInternal", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		definitions.add(new String[] { "VIEW", "title", "PackedItemsInternal", "other:isinternal", "true", "xmlns:other", "http://apiscript.com/ns?v1", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		// ReportList and ReportTypes below match their seller-list copies pair for pair.
		definitions.add(new String[] { "VIEW", "title", "ReportList", "desc", "Returns report details for the reports that match the filters that you specify.", "other:api", "reports", "other:action", "GetReportList", "other:baseelement", "", "other:pathurl", ",/{reportid}", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		definitions.add(new String[] { "VIEW", "title", "ReportTypes", "desc", "Returns report details for the reports that match the filters that you specify.", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		definitions.add(new String[] { "VIEW", "title", "ShipmentCartonsInternal", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		definitions.add(new String[] { "VIEW", "title", "ShipmentConfirmationInternal", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		definitions.add(new String[] { "VIEW", "title", "ShipmentItemInternal", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		definitions.add(new String[] { "VIEW", "title", "ShipmentItemsInternal", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		definitions.add(new String[] { "VIEW", "title", "ShipmentPalletsInternal", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		definitions.add(new String[] { "VIEW", "title", "ShipmentStatusUpdateInternal", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		// This is the only entry in either list with an other:version pair; the other internal
		// entries carry only isinternal and the flags.
		definitions.add(new String[] { "VIEW", "title", "ShippingLabelRequestInternal", "other:isinternal", "true", "other:version", "20", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		// Subscriptions matches its seller-list copy, with insert and delete true and update
		// false.
		definitions.add(new String[] {"TABLE", "title", "Subscriptions", "desc", "Returns information about subscriptions of the specified notification type.", "other:api", "notifications", "other:fullurl", "notifications/v1/subscriptions", "other:pathurl", "/{notificationType},/{notificationType}/{subscriptionId}","other:action","ListSubscriptions", "other:isInsertable", "true", "other:isUpdateable", "false", "other:isDeletable", "true" });

		definitions.add(new String[] { "VIEW", "title", "TaxDetailsInternal", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		definitions.add(new String[] { "VIEW", "title", "TaxRegistrationInternal", "other:isinternal", "true", "xmlns:other", "http://apiscript.com/ns?v1", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		// The endpoint comes from api plus operation, with no fullurl. pathurl has a trailing
		// comma, giving /{PurchaseOrderNumber} first and an empty alternative second. The
		// placeholder starts with a capital P, unlike {purchaseOrderNumber} in the
		// direct-fulfilment order entries.
		definitions.add(new String[] { "VIEW", "title", "VendorCustomerInvoices", "description", "This view is part of Vendor Direct Fulfillment Shipping API. Returns a list of customer invoices created during a time frame that you specify. The date range to search must be no more than 7 days.", "other:pathurl", "/{PurchaseOrderNumber},", "other:baseelement", "customerInvoices", "other:action", "ListVendorDFInvoices", "other:api", "vendor/directFulfillment/shipping", "other:operation", "customerInvoices", "xmlns:other", "http://apiscript.com/ns?v1", "other:requiresrdt", "true", "other:supportNextPageParams", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		// repeatelement and subrepeatelement each list two paths, and each sub path extends the
		// repeat path in the same position: /payload/orders leads to
		// /payload/orders/orderDetails/items, and /payload/orderDetails leads to
		// /payload/orderDetails/items.
		definitions.add(new String[] {"VIEW", "title", "VendorOrderItems", "description", "Returns a purchase order based on the `purchaseOrderNumber` value that you specify.", "other:action", "ListVendorOrders","other:fullurl", "vendor/orders/v1/purchaseOrders" , "other:pathurl", "/{purchaseOrderNumber},", "other:repeatelement", "/payload/orders,/payload/orderDetails", "other:subrepeatelement", "/payload/orders/orderDetails/items,/payload/orderDetails/items", "other:supportNextPageParams", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		// This is the only entry in either list with an other:sortableby pair. Its pathurl uses
		// the empty-first order, the reverse of VendorOrderItems for the same fullurl.
		definitions.add(new String[] { "VIEW", "title", "VendorOrders", "desc", "The Selling Partner API for Retail Procurement Orders provides programmatic access to vendor orders data.", "other:api", "vendorOrders", "other:action", "ListVendorOrders", "other:fullurl", "vendor/orders/v1/purchaseOrders", "other:pathurl", ",/{purchaseOrderNumber}", "other:sortableby", "PurchaseOrderDate", "other:repeatelement", "/payload/orders,/payload", "other:supportNextPageParams", "true","other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		// pageTokenPath here starts with a slash and reaches into /payload, unlike the bare
		// pagination/nextToken of the direct-fulfilment entries.
		definitions.add(new String[] { "VIEW", "title", "VendorOrderStatus", "description", "Returns purchase order statuses based on the filters that you specify.", "other:action", "getPurchaseOrdersStatus", "other:fullurl", "vendor/orders/v1/purchaseOrdersStatus", "other:repeatelement", "/payload/ordersStatus", "other:subrepeatelement", "/payload/ordersStatus/itemStatus", "other:pageTokenPath", "/payload/pagination/nextToken", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		// This entry shares api, namespace pair and trailing-comma pathurl with
		// VendorCustomerInvoices. The two differ only in operation, baseelement, action and
		// description.
		definitions.add(new String[] {"VIEW", "title", "VendorPackingSlips", "description", "This view is part of Vendor Direct Fulfillment Shipping API. Returns a list of packing slips for the purchase orders that match the criteria specified. Date range to search must not be more than 7 days.", "other:pathurl", "/{PurchaseOrderNumber},", "other:baseelement", "packingSlips", "other:action", "ListVendorDFPacking","other:api", "vendor/directFulfillment/shipping" , "other:operation", "packingSlips", "xmlns:other", "http://apiscript.com/ns?v1", "other:requiresrdt", "true", "other:supportNextPageParams", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		// This is the third entry on the same api, the only one of the three that is a TABLE, and
		// it has insert true. Its pathurl uses the empty-first order with the capitalized
		// {PurchaseOrderNumber} placeholder.
		definitions.add(new String[] {"TABLE", "title", "VendorShippingLabels", "desc", "This table is part of Vendor Direct Fulfillment Shipping API. Returns a list of shipping labels created during the time frame that you specify. You define that time frame using the createdAfter and createdBefore parameters. The date range to search must not be more than 7 days.", "other:pathurl", ",/{PurchaseOrderNumber}", "other:baseelement", "shippingLabels", "other:action", "ListVendorDFShippingLabels","other:api", "vendor/directFulfillment/shipping" , "other:operation", "shippingLabels", "xmlns:other", "http://apiscript.com/ns?v1", "other:requiresrdt", "true", "other:supportNextPageParams", "true", "other:isInsertable", "true", "other:isUpdateable", "false", "other:isDeletable", "false" });
	}
}
