package DalroTro;
import java.util.Hashtable;
import java.util.List;

/**
 * Holds the table and view definitions for this package's API schema; each definition is a flat
 * string array handed over through addTableDefinitions.
 */
public class ApiTableDefinitions {

	/**
	 * Holds string key/value pairs; as a Hashtable it rejects null keys and values, and no code
	 * shown here reads or writes it.
	 */
	private Hashtable<String, String> properties = new Hashtable<String, String>();

	// Each entry is the kind (TABLE or VIEW) followed by attribute name/value pairs.
	private static void addTableDefinitions(List<String[]> definitions) {

		// Entries flagged other:isinternal carry only a title and the three write flags, unlike
		// the public entries below that also give URLs and actions.
		definitions.add(new String[] { "VIEW", "title", "AdditionalDetailsInternal", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		definitions.add(new String[] { "VIEW", "title", "AddressInternal", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		// After the kind, the array must alternate names and values, so its length stays odd; a
		// missing value shifts every later pair and pairs a value with the wrong name. Here
		// other:pathurl ",/{ASIN}" is a comma-separated list whose first item is empty, which
		// reads as one path for the plain list and one for a single ASIN.
		definitions.add(new String[] { "VIEW", "title", "CatalogItems", "desc", "The Catalog Items table helps you retrieve item details for items in the catalog.", "other:action", "ListMatchingCatalogItems", "other:fullurl", "catalog/2022-04-01/items", "other:pathurl", ",/{ASIN}", "other:baseelement", "items/", "other:includedData", "summaries,identifiers", "other:supportNextPageParams", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		// other:subrepeatelement lists several nesting paths, some with a leading "json/items/"
		// and some with only "json", so classifications can be found whether the response wraps
		// items or returns a single item.
		definitions.add(new String[] { "VIEW", "title", "CatalogItemsClassifications", "desc", "The Catalog Items Classifications table helps you retrieve classification details for items in the catalog.", "other:action", "ListMatchingCatalogItems", "other:fullurl", "catalog/2022-04-01/items", "other:pathurl", ",/{ASIN}", "other:baseelement", "items/", "other:subrepeatelement", "json/items/, json/items/classifications, json/items/classifications/classifications, json, json/classifications, json/classifications/classifications", "other:includedData", "classifications,identifiers", "other:supportNextPageParams", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		definitions.add(new String[] { "VIEW", "title", "ChargeDetailsInternal", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		definitions.add(new String[] { "VIEW", "title", "ContainerIdentificationInternal", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		// Only some entries repeat the xmlns:other namespace pair; the other "other:" names are
		// written the same way whether or not it is present.
		definitions.add(new String[] { "VIEW", "title", "ContainerInternal", "other:isinternal", "true", "xmlns:other", "http://apiscript.com/ns?v1", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		definitions.add(new String[] { "VIEW", "title", "ContainerItemInternal", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		// Here the empty item in other:pathurl comes last ("/{productType},"), the reverse order
		// of the CatalogItems entry, and other:repeatelement also gives two roots,
		// "/json/productTypes" and "/json".
		definitions.add(new String[] {"VIEW", "title", "DefinitionsProductType", "description", "Retrieve Amazon product type definitions.", "other:action", "getDefinitionsProductType","other:fullurl", "definitions/2020-09-01/productTypes" , "other:pathurl", "/{productType},", "other:repeatelement", "/json/productTypes,/json", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		// A TABLE rather than a VIEW, and other:isInsertable and other:isDeletable are "true"
		// while other:isUpdateable stays "false", so the three flags are set one by one and not
		// taken from the kind.
		definitions.add(new String[] {"TABLE", "title", "Destinations", "desc", "Returns information about all destinations.", "other:api", "notifications", "other:fullurl", "notifications/v1/destinations", "other:pathurl", ",/{destinationId}","other:action","ListDestinations", "other:isInsertable", "true", "other:isUpdateable", "false", "other:isDeletable", "true" });

		// Shares other:action and other:fullurl with DirectFulfillmentOrders below; the two
		// entries differ in other:repeatelement, where this one goes on down to orderDetails/items
		// to give one row per item.
		definitions.add(new String[] { "VIEW", "title", "DirectFulfillmentOrderItems", "description", "Returns a list of order items from purchase orders created during the time frame that you specify.", "other:action", "getDFOrders", "other:fullurl", "vendor/directFulfillment/orders/2021-12-28/purchaseOrders", "other:pagetokenpath", "pagination/nextToken", "other:pathurl", ",/{purchaseOrderNumber}", "other:repeatelement", "/json,/json/orders,/json/orders/orderDetails/items,/json/orderDetails/items", "other:requiresrdt", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		definitions.add(new String[] { "VIEW", "title", "DirectFulfillmentOrders", "description", "Returns a list of purchase orders created during the time frame that you specify.", "other:action", "getDFOrders", "other:fullurl", "vendor/directFulfillment/orders/2021-12-28/purchaseOrders", "other:pagetokenpath", "pagination/nextToken", "other:pathurl", ",/{purchaseOrderNumber}", "other:repeatelement", "/json,/json/orders", "other:requiresrdt", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		definitions.add(new String[] { "VIEW", "title", "InvoiceItemInternal", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		definitions.add(new String[] { "VIEW", "title", "ItemDetailsInternal", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		// The only entry with all three write flags "true". other:baseelement is set to an empty
		// string rather than left out.
		definitions.add(new String[] { "TABLE", "title", "ListingsItems", "desc", "Returns details about a listings item for a selling partner.", "other:api", "listings", "other:operation", "items", "other:action", "listingsitems", "other:baseelement", "", "other:includedData", "procurement,fulfillmentAvailability,attributes", "other:pathurl", "/{sellerId},/{sellerId}/{sku}", "other:repeatelement", "/json/items,/json", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });

		// Updateable but neither insertable nor deletable, and its only path needs both sellerId
		// and sku.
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

		// Gives other:api and other:action but no other:fullurl, unlike the catalog and vendor
		// order entries.
		definitions.add(new String[] { "VIEW", "title", "ReportList", "desc", "Returns report details for the reports that match the filters that you specify.", "other:api", "reports", "other:action", "GetReportList", "other:baseelement", "", "other:pathurl", ",/{reportid}", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		// Has only a description and the write flags, with no URL, action or element paths.
		definitions.add(new String[] { "VIEW", "title", "ReportTypes", "desc", "Returns report details for the reports that match the filters that you specify.", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		definitions.add(new String[] { "VIEW", "title", "ShipmentCartonsInternal", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		definitions.add(new String[] { "VIEW", "title", "ShipmentConfirmationInternal", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		definitions.add(new String[] { "VIEW", "title", "ShipmentItemInternal", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		definitions.add(new String[] { "VIEW", "title", "ShipmentItemsInternal", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		definitions.add(new String[] { "VIEW", "title", "ShipmentPalletsInternal", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		definitions.add(new String[] { "VIEW", "title", "ShipmentStatusUpdateInternal", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		// The only entry that sets other:version.
		definitions.add(new String[] { "VIEW", "title", "ShippingLabelRequestInternal", "other:isinternal", "true", "other:version", "20", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		definitions.add(new String[] {"TABLE", "title", "Subscriptions", "desc", "Returns information about subscriptions of the specified notification type.", "other:api", "notifications", "other:fullurl", "notifications/v1/subscriptions", "other:pathurl", "/{notificationType},/{notificationType}/{subscriptionId}","other:action","ListSubscriptions", "other:isInsertable", "true", "other:isUpdateable", "false", "other:isDeletable", "true" });

		definitions.add(new String[] { "VIEW", "title", "TaxDetailsInternal", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		definitions.add(new String[] { "VIEW", "title", "TaxRegistrationInternal", "other:isinternal", "true", "xmlns:other", "http://apiscript.com/ns?v1", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		// The description limits the search range to 7 days, and other:requiresrdt is "true". This
		// entry uses other:api together with other:operation instead of other:fullurl.
		definitions.add(new String[] { "VIEW", "title", "VendorCustomerInvoices", "description", "This view is part of Vendor Direct Fulfillment Shipping API. Returns a list of customer invoices created during a time frame that you specify. The date range to search must be no more than 7 days.", "other:pathurl", "/{PurchaseOrderNumber},", "other:baseelement", "customerInvoices", "other:action", "ListVendorDFInvoices", "other:api", "vendor/directFulfillment/shipping", "other:operation", "customerInvoices", "xmlns:other", "http://apiscript.com/ns?v1", "other:requiresrdt", "true", "other:supportNextPageParams", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		// Shares other:action and other:fullurl with VendorOrders. Here other:repeatelement picks
		// out the order and other:subrepeatelement picks out its items, each given with and
		// without the "/orders" level.
		definitions.add(new String[] {"VIEW", "title", "VendorOrderItems", "description", "Returns a purchase order based on the `purchaseOrderNumber` value that you specify.", "other:action", "ListVendorOrders","other:fullurl", "vendor/orders/v1/purchaseOrders" , "other:pathurl", "/{purchaseOrderNumber},", "other:repeatelement", "/payload/orders,/payload/orderDetails", "other:subrepeatelement", "/payload/orders/orderDetails/items,/payload/orderDetails/items", "other:supportNextPageParams", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		// The only entry that sets other:sortableby.
		definitions.add(new String[] { "VIEW", "title", "VendorOrders", "desc", "The Selling Partner API for Retail Procurement Orders provides programmatic access to vendor orders data.", "other:api", "vendorOrders", "other:action", "ListVendorOrders", "other:fullurl", "vendor/orders/v1/purchaseOrders", "other:pathurl", ",/{purchaseOrderNumber}", "other:sortableby", "PurchaseOrderDate", "other:repeatelement", "/payload/orders,/payload", "other:supportNextPageParams", "true","other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		// Spelled other:pageTokenPath with capitals, where the DirectFulfillment entries use
		// other:pagetokenpath, so the two are different names in this list.
		definitions.add(new String[] { "VIEW", "title", "VendorOrderStatus", "description", "Returns purchase order statuses based on the filters that you specify.", "other:action", "getPurchaseOrdersStatus", "other:fullurl", "vendor/orders/v1/purchaseOrdersStatus", "other:repeatelement", "/payload/ordersStatus", "other:subrepeatelement", "/payload/ordersStatus/itemStatus", "other:pageTokenPath", "/payload/pagination/nextToken", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		definitions.add(new String[] {"VIEW", "title", "VendorPackingSlips", "description", "This view is part of Vendor Direct Fulfillment Shipping API. Returns a list of packing slips for the purchase orders that match the criteria specified. Date range to search must not be more than 7 days.", "other:pathurl", "/{PurchaseOrderNumber},", "other:baseelement", "packingSlips", "other:action", "ListVendorDFPacking","other:api", "vendor/directFulfillment/shipping" , "other:operation", "packingSlips", "xmlns:other", "http://apiscript.com/ns?v1", "other:requiresrdt", "true", "other:supportNextPageParams", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		// An insertable TABLE that is neither updateable nor deletable, and that requires
		// other:requiresrdt like the other vendor shipping entries.
		definitions.add(new String[] {"TABLE", "title", "VendorShippingLabels", "desc", "This table is part of Vendor Direct Fulfillment Shipping API. Returns a list of shipping labels created during the time frame that you specify. You define that time frame using the createdAfter and createdBefore parameters. The date range to search must not be more than 7 days.", "other:pathurl", ",/{PurchaseOrderNumber}", "other:baseelement", "shippingLabels", "other:action", "ListVendorDFShippingLabels","other:api", "vendor/directFulfillment/shipping" , "other:operation", "shippingLabels", "xmlns:other", "http://apiscript.com/ns?v1", "other:requiresrdt", "true", "other:supportNextPageParams", "true", "other:isInsertable", "true", "other:isUpdateable", "false", "other:isDeletable", "false" });
	}
}
