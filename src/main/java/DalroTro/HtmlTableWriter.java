/*
 * Writes result rows as an HTML page. The first call to writeRow emits the head, the table start
 * and a header row built from that first row. That header row fixes the column order that every
 * later data row follows. After each row, the text buffered since the last write is encoded and
 * written to the connection's output stream. start sets the HTML content type and reads the option
 * that leaves out rss columns.
 */
package DalroTro;

import java.util.Vector;

public class HtmlTableWriter extends ResponseWriter {
	/**
	 * doneHeader and headerSetup each make sure their one-time markup is written only once.
	 */
	private boolean doneHeader = false;
	private boolean excludeRss = false;
	private boolean headerSetup = false;
	/**
	 * Null until the first row arrives; later rows are written using only these columns, in this
	 * order.
	 */
	private Vector columnNames = null;
	private Vector columnList = null;
	/**
	 * Holds only the markup not yet written; flushOutput replaces it after each successful write.
	 */
	private StringBuffer sb = new StringBuffer();

	/**
	 * Fixes the column order for every later data row by filling columnNames; with excludeRss set,
	 * columns with the rss prefix are left out.
	 */
	private String buildHeaderRow(DataItem row) throws ProviderException {
		StringBuilder header = new StringBuilder();
		header.append("<tr>");

		// The header uses either the schema columns or the attribute names present on the first
		// row.
		if(super.useSchemaColumns){
			columnList = getColumns(row);
		} else{
			columnList = row.getAttributeNames(null, false);
		}
		
		for(int idx = 0; idx < columnList.size(); idx++) {
			String nm = (String) columnList.elementAt(idx);
			FieldInfo colDef = ScriptUtil.getField(nm);
			// A column without field info is skipped; a column with the rss prefix is skipped only
			// when excludeRss is set.
			if (colDef != null && (colDef.prefix == null || !colDef.prefix.equals("rss") || !excludeRss)) {
				// A non-empty selection keeps a column only if it names the column or contains *.
				if(selectedColumns.size() > 0 && !selectedColumns.containsKey(colDef.name) && !selectedColumns.containsKey("*")){
					continue;
				}	
			
				columnNames.add(nm);

				appendHeaderCell(header, colDef);
			}
		}

		header.append("</tr>\n");

		return header.toString();
	}

	private void appendHeaderCell(StringBuilder header, FieldInfo colDef) {
		String dispName = colDef.name;
		
		// Unless raw names are requested, the display name is used, falling back to the field name
		// when none is found.
		if(!super.rawNames)
			dispName = ConfigReader.coalesce(getDisplayName(colDef.name), dispName);

		header.append("<th>").append(ConfigReader.htmlEncode(dispName)).append("</th>");
	}

	private String buildDataRow(DataItem row) throws ProviderException{
		StringBuilder data = new StringBuilder();
		data.append("<tr>");

		for(int idx = 0; columnNames != null && idx < columnNames.size(); idx++) {
			String columnName = (String) columnNames.elementAt(idx);

			String val = buildCell(row, columnName);
			data.append("<td>").append(ConfigReader.htmlEncode(val)).append("</td>");
		}

		data.append("</tr>\n");
		return data.toString();
	}

	private String buildCell(DataItem row, String columnName) throws ProviderException {
		String origPath = getSourcePath(columnName);

		String val =  joinValues(row.getValues(columnName, true));
		// Formatting applies only when the column has a source path and the cell value is
		// non-empty.
		if(!ScriptUtil.isEmpty(origPath) && !ScriptUtil.isEmpty(val)) {
			val = formatValue(val, origPath);
		}

		return val;

	}

	private void writeHtmlHead(ExecutionContext connection) {
		sb.append("<html>\n");
		sb.append("<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf8\" />");

		boolean builtInStyle = true;

		// A profile htmlcsssheet links that stylesheet instead of the built-in style; if reading
		// it throws, the built-in style is kept.
		if (connection != null) {
			DataItem profile = connection.getItem("_profile");
			if (profile != null) {
				try {
					String styleSheet = ScriptUtil.stringValue(profile.getValue("htmlcsssheet"));
					if (styleSheet != null) {
						builtInStyle = false;
						sb.append("<link href=\"" + styleSheet
								+ "\" rel=\"stylesheet\" type=\"text/css\"></link>");
					}
				} catch (Exception ex) {
				}
			}
		}

		if (builtInStyle) {
			sb.append("<style>table, td, th { font-family:verdana, arial; font-size:.85em; padding: 3; border:1px solid gainsboro; border-collapse: collapse} </style>\n");
		}

		sb.append("</head>\n");
		sb.append("<body>\n");
	}

	@Override
	public void writeRow(ExecutionContext connection, DataItem row) throws ProviderException {
		if(!headerSetup) {
			writeHtmlHead(connection);
			headerSetup = true;
		}

		if(!doneHeader) {
			sb.append("<table>");
			doneHeader = true;
		}
		
		// Only the first row builds the header, and that row's columns decide the output for all
		// rows.
		if(columnNames == null) {
			columnNames = new Vector();
			sb.append(buildHeaderRow(row));
		}
		
		sb.append(buildDataRow(row));
		
		flushOutput(connection);
	}

	protected void flushOutput(ExecutionContext connection) throws ProviderException {
		try {
			byte[] data = TextEncoding.toBytes(sb.toString());
			
			// Without an output stream nothing is written, yet the buffer is still reset.
			if(connection.output != null) {
				connection.output.write(data);
				connection.output.flush();
			}

			sb = new StringBuffer();

		} catch(Exception ex) {
			throw new ProviderException("rsb:html_repsonse", "Unable to write HTML to the response." + "The write failed because of the following error." + ConnectorException.messageOf(ex));
		}
	}

	private String joinValues(Vector values) {
		
		String joinedVal = "";
		
		if(values != null) {
			// A single value is returned without escaping; several values are escaped for commas
			// with '/' and joined with commas. A null or empty vector yields an empty string.
			if(values.size() == 1) {
				joinedVal = ScriptUtil.stringValue((String) values.elementAt(0));
			} else {
				for(int jdx = 0; jdx < values.size(); jdx++) {
					if(jdx != 0) {
				
						joinedVal += ',';
					}
					
					joinedVal += ScriptUtil.escape((String) values.elementAt(jdx), new char[] {
							',' }, '/');
				}
					
			}
		}
		
		return joinedVal;
	}

	@Override
	public void start(ExecutionContext connection) throws ProviderException {
		super.start(connection);
		
		// The Content-Type is set only when the connection has an _httpheaders item.
		if(connection.findItem("_httpheaders") != null) {
			connection.findItem("_httpheaders").set("Content-Type", "text/html");
		}
		
		if(ScriptUtil.hasFlag("ex_non_rss", connection.options)) {
			excludeRss = true;
		}
	}
}
