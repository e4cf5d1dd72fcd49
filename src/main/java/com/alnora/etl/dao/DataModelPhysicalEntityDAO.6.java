package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class DataModelPhysicalEntityDAO  {
  HashMap<String,String> mapConnection = null;
  
  Logger logger = new Logger();
  
  DataModelPhysicalEntity dataModelPhysicalEntity;
  
  JiangUtils jUtils;
  Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();

  public String getDDL(LinkedHashMap mapJsonObj) {

    DataModelPhysicalEntity dataModelPhysicalEntitySource = getColumnsFromConnectionByFilter(mapJsonObj, true);

    int intConnectionID = 0;
    String strSQL = "";

    if (mapJsonObj.get("connectionID") != null && !mapJsonObj.get("connectionID").toString().equals("")) {
      intConnectionID = Integer.parseInt(mapJsonObj.get("connectionID").toString());
    }

    try {

      dataModelPhysicalEntity = parseDataModelPhysicalEntity(mapJsonObj);

      HashMap<String, String> mapDestinyConnection = jUtils.getConnectionMap(intConnectionID, mapConnection, mapConnection.get("homeDir"));

      if (mapDestinyConnection.get("tipo-conexao").equals("HIVE-CLOUDERA") || mapDestinyConnection.get("tipo-conexao").equals("IMPALA-CLOUDERA")) {

        if (dataModelPhysicalEntitySource.getPhysicalEntityColumn().size() == 0) {
          strSQL = "CREATE " + (dataModelPhysicalEntity.getPhysicalEntityExternalManaged().equals("EXTERNAL") ? "EXTERNAL" : "") + " TABLE ";
        } else {
          strSQL = "ALTER TABLE ";
        }

        if (dataModelPhysicalEntity.getPhysicalEntityDatabase() != null && !dataModelPhysicalEntity.getPhysicalEntityDatabase().equals("")) {
          strSQL += "`" + escapeBacktick(dataModelPhysicalEntity.getPhysicalEntityDatabase()) + "`.";
        }

        if (dataModelPhysicalEntity.getPhysicalEntityTableName() != null && !dataModelPhysicalEntity.getPhysicalEntityTableName().equals("")) {
          strSQL += "`" + escapeBacktick(dataModelPhysicalEntity.getPhysicalEntityTableName()) + "` ";
        }

        int countColumns = 0;
        String strSQLPrimaryKey = "";
        String strSQLPartitionColumn = "";
        String strSQLBucketColumn = "";
        String strSQLChangeColumn = "";
        boolean blnIncludeCascade = false;
        boolean blnNewColumn = false;
        boolean blnReplaceColumns = false;

        for (DataModelPhysicalEntityColumn physicalEntityColumnSource : dataModelPhysicalEntitySource.getPhysicalEntityColumn()) {
          DataModelPhysicalEntityColumn physicalEntityColumn = dataModelPhysicalEntity.getPhysicalEntityColumn().stream().filter(physicalEntityColumnTmp -> physicalEntityColumnSource.getPhysicalEntityColumnName().toUpperCase().equals(physicalEntityColumnTmp.getPhysicalEntityPreviousColumnName().toUpperCase())).findAny().orElse(null);
          if (physicalEntityColumnSource.getPhysicalEntityColumnPartition().equals("Y") && (physicalEntityColumn == null || !physicalEntityColumnSource.getPhysicalEntityColumnPartition().equals(physicalEntityColumn.getPhysicalEntityColumnPartition()))) {
            throw new Exception("You can't change column partition. Please create a new table.");
          }

          if (physicalEntityColumnSource.getPhysicalEntityColumnBucket().equals("Y") && (physicalEntityColumn == null || !physicalEntityColumnSource.getPhysicalEntityColumnBucket().equals(physicalEntityColumn.getPhysicalEntityColumnBucket()))) {
            throw new Exception("You can't change column bucket. Please create a new table.");
          }

          if (physicalEntityColumn == null) {
            blnReplaceColumns = true;
            strSQL += " REPLACE COLUMNS ";
            break;
          }
        }//end for 


        for (DataModelPhysicalEntityColumn physicalEntityColumn : dataModelPhysicalEntity.getPhysicalEntityColumn()) {
          if (physicalEntityColumn.getPhysicalEntityColumnPartition().equals("Y")) {
            if (dataModelPhysicalEntitySource.getPhysicalEntityColumn().size() == 0) {
              if (strSQLPartitionColumn.equals("")) {
                strSQLPartitionColumn = " PARTITIONED BY (`" + escapeBacktick(physicalEntityColumn.getPhysicalEntityColumnName().trim()) + "` ";
              } else {
                strSQLPartitionColumn += ", `" + escapeBacktick(physicalEntityColumn.getPhysicalEntityColumnName().trim()) + "` ";
              }

              strSQLPartitionColumn += physicalEntityColumn.getPhysicalEntityColumnDataType();

              if (physicalEntityColumn.getPhysicalEntityColumnDataScale() > 0) {
                strSQLPartitionColumn += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + "," + physicalEntityColumn.getPhysicalEntityColumnDataScale() + ")";
              } else if (physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("CHAR") ||
                         physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR") ||
                         physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR2")) {
                strSQLPartitionColumn += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + ")";
              }
            } else {
              //something is wrong, since the entity exists you can't alter the partition to add a new one.
              DataModelPhysicalEntityColumn physicalEntityColumnSource = dataModelPhysicalEntitySource.getPhysicalEntityColumn().stream().filter(physicalEntityColumnTmp -> physicalEntityColumn.getPhysicalEntityPreviousColumnName().equals(physicalEntityColumnTmp.getPhysicalEntityColumnName())).findAny().orElse(null);
              if (physicalEntityColumnSource == null || !physicalEntityColumnSource.getPhysicalEntityColumnPartition().equals(physicalEntityColumn.getPhysicalEntityColumnPartition())) {
                throw new Exception("You can't change column partition. Please create a new table.");
              }
            }
          } else {
            DataModelPhysicalEntityColumn physicalEntityColumnSource = dataModelPhysicalEntitySource.getPhysicalEntityColumn().stream().filter(physicalEntityColumnTmp -> physicalEntityColumn.getPhysicalEntityPreviousColumnName().toUpperCase().equals(physicalEntityColumnTmp.getPhysicalEntityColumnName().toUpperCase())).findAny().orElse(null);

            if (physicalEntityColumnSource != null &&
                physicalEntityColumnSource.getPhysicalEntityColumnName().toUpperCase().equals(physicalEntityColumn.getPhysicalEntityColumnName().toUpperCase()) &&
                physicalEntityColumnSource.getPhysicalEntityColumnDataSize() == physicalEntityColumn.getPhysicalEntityColumnDataSize() &&
                physicalEntityColumnSource.getPhysicalEntityColumnDataScale() == physicalEntityColumn.getPhysicalEntityColumnDataScale() &&
                physicalEntityColumnSource.getPhysicalEntityColumnDataType().toUpperCase().equals(physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase()) &&
                physicalEntityColumnSource.getPhysicalEntityColumnAutoIncrement().equals(physicalEntityColumn.getPhysicalEntityColumnAutoIncrement()) &&
                physicalEntityColumnSource.getPhysicalEntityColumnKeyType().equals(physicalEntityColumn.getPhysicalEntityColumnKeyType()) &&
                physicalEntityColumnSource.getPhysicalEntityColumnDefaultValue().equals(physicalEntityColumn.getPhysicalEntityColumnDefaultValue()) &&
                physicalEntityColumnSource.getPhysicalEntityColumnComments().equals(physicalEntityColumn.getPhysicalEntityColumnComments()) &&
                physicalEntityColumnSource.getPhysicalEntityColumnBucket().equals(physicalEntityColumn.getPhysicalEntityColumnBucket()) &&
                !blnReplaceColumns) {
              continue;
            }
            
            if (dataModelPhysicalEntitySource.getPhysicalEntityColumn().size() == 0 || blnReplaceColumns) {
              if (countColumns == 0) {
                strSQL += "(\r\n";
              } else {
                strSQL += "\r\n, ";
              }
            }

            if (physicalEntityColumnSource != null && !blnReplaceColumns) {

              strSQLChangeColumn += strSQL + " CHANGE ";

              strSQLChangeColumn += "`" + escapeBacktick(physicalEntityColumnSource.getPhysicalEntityColumnName().trim()) + "` ";
              strSQLChangeColumn += "`" + escapeBacktick(physicalEntityColumn.getPhysicalEntityColumnName().trim()) + "` ";
              strSQLChangeColumn += physicalEntityColumn.getPhysicalEntityColumnDataType();

              blnIncludeCascade = true;

            } else {
              if (dataModelPhysicalEntitySource.getPhysicalEntityColumn().size() > 0 && physicalEntityColumnSource == null && !blnReplaceColumns) {

                strSQLChangeColumn += strSQL + " ADD COLUMNS (";

                strSQLChangeColumn += "`" + escapeBacktick(physicalEntityColumn.getPhysicalEntityColumnName().trim()) + "` ";
                strSQLChangeColumn += physicalEntityColumn.getPhysicalEntityColumnDataType();

                blnIncludeCascade = true;
                blnNewColumn = true;
              } else {
                strSQL += "`" + escapeBacktick(physicalEntityColumn.getPhysicalEntityColumnName().trim()) + "` ";
                strSQL += physicalEntityColumn.getPhysicalEntityColumnDataType();
              }
            }

            if (physicalEntityColumn.getPhysicalEntityColumnDataScale() > 0) {
              if (physicalEntityColumnSource != null && !blnReplaceColumns) {
                strSQLChangeColumn += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + "," + physicalEntityColumn.getPhysicalEntityColumnDataScale() + ")";
              } else {
                strSQL += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + "," + physicalEntityColumn.getPhysicalEntityColumnDataScale() + ")";
              }
            } else if (physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("CHAR") ||
                       physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR") ||
                       physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR2")) {
              if (physicalEntityColumnSource != null && !blnReplaceColumns) {
                strSQLChangeColumn += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + ")";
              } else
                strSQL += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + ")";
            }

            if (physicalEntityColumn.getPhysicalEntityColumnAutoIncrement().equals("Y")) {
              if (physicalEntityColumnSource != null && !blnReplaceColumns)
                strSQLChangeColumn += " NOT NULL AUTO_INCREMENT ";
              else
                strSQL += " NOT NULL AUTO_INCREMENT ";
            }

            if (!physicalEntityColumn.getPhysicalEntityColumnAutoIncrement().equals("Y") && physicalEntityColumn.getPhysicalEntityColumnNotNull().equals("Y")) {
              if (physicalEntityColumnSource != null && !blnReplaceColumns)
                strSQLChangeColumn += " NOT NULL ";
              else
                strSQL += " NOT NULL ";
            }

            if (physicalEntityColumn.getPhysicalEntityColumnKeyType().equals("PK") && strSQLPrimaryKey.equals("")) {
              strSQLPrimaryKey = " PRIMARY KEY (`" + escapeBacktick(physicalEntityColumn.getPhysicalEntityColumnName().trim()) + "`";
            } else if (physicalEntityColumn.getPhysicalEntityColumnKeyType().equals("PK")) {
              strSQLPrimaryKey += ",`" + escapeBacktick(physicalEntityColumn.getPhysicalEntityColumnName().trim()) + "`";
            }


            if (!physicalEntityColumn.getPhysicalEntityColumnDefaultValue().equals("")) {
              if (physicalEntityColumnSource != null && !blnReplaceColumns)
                strSQLChangeColumn += " DEFAULT " + (physicalEntityColumn.getPhysicalEntityColumnDefaultValue().equals("GETDATE()") ? " " + physicalEntityColumn.getPhysicalEntityColumnDefaultValue() + " " : " '" + escapeLiteral(physicalEntityColumn.getPhysicalEntityColumnDefaultValue()) + "' ");
              else
                strSQL += " DEFAULT " + (physicalEntityColumn.getPhysicalEntityColumnDefaultValue().equals("GETDATE()") ? " " + physicalEntityColumn.getPhysicalEntityColumnDefaultValue() + " " : " '" + escapeLiteral(physicalEntityColumn.getPhysicalEntityColumnDefaultValue()) + "' ");
            }

            if (!physicalEntityColumn.getPhysicalEntityColumnComments().equals("")) {
              if (physicalEntityColumnSource != null && !blnReplaceColumns)
                strSQLChangeColumn += " COMMENT '" + physicalEntityColumn.getPhysicalEntityColumnComments().replace("'", "''") + "' ";
              else
                strSQL += " COMMENT '" + physicalEntityColumn.getPhysicalEntityColumnComments().replace("'", "''") + "' ";
            }

            //the bucket setting of an existing column can't be changed
            if (physicalEntityColumn.getPhysicalEntityColumnBucket().equals("Y")) {
              if (physicalEntityColumnSource == null || physicalEntityColumnSource.getPhysicalEntityColumnBucket().equals(physicalEntityColumn.getPhysicalEntityColumnBucket())) {
                if (strSQLBucketColumn.equals("")) {
                  strSQLBucketColumn = " CLUSTERED BY (`" + escapeBacktick(physicalEntityColumn.getPhysicalEntityColumnName().trim()) + "` ";
                } else {
                  strSQLBucketColumn += ", `" + escapeBacktick(physicalEntityColumn.getPhysicalEntityColumnName().trim()) + "`";
                }
              } else
                throw new Exception("You can't change column bucket. Please create a new table.");
            }


            if (blnIncludeCascade && !blnReplaceColumns) {
              if (blnNewColumn) {
                strSQLChangeColumn += ") ";
                blnNewColumn = false;
              }

              strSQLChangeColumn += " CASCADE ;\r\n";
              blnIncludeCascade = false;
            }

            countColumns += 1;
          }
        }//end for

        if (blnReplaceColumns || blnIncludeCascade) {
          strSQL += (blnReplaceColumns ? "\r\n" : "") + ") CASCADE ;\r\n";
          blnIncludeCascade = false;
          strSQLChangeColumn = strSQL;
        }

        if (dataModelPhysicalEntity.getPhysicalEntityTableName() != null &&
            !dataModelPhysicalEntity.getPhysicalEntityTableName().equals("") &&
            !dataModelPhysicalEntity.getPhysicalEntityTableName().equals(dataModelPhysicalEntitySource.getPhysicalEntityTableName()) &&
            dataModelPhysicalEntitySource.getPhysicalEntityColumn().size() > 0) {
          strSQL = "ALTER TABLE ";

          if (dataModelPhysicalEntitySource.getPhysicalEntityDatabase() != null && !dataModelPhysicalEntitySource.getPhysicalEntityDatabase().equals("")) {
            strSQL += "`" + escapeBacktick(dataModelPhysicalEntitySource.getPhysicalEntityDatabase()) + "`.";
          }

          if (dataModelPhysicalEntitySource.getPhysicalEntityTableName() != null && !dataModelPhysicalEntitySource.getPhysicalEntityTableName().equals("")) {
            strSQL += "`" + escapeBacktick(dataModelPhysicalEntitySource.getPhysicalEntityTableName()) + "` ";
          }

          strSQL += " RENAME TO ";

          if (dataModelPhysicalEntity.getPhysicalEntityDatabase() != null && !dataModelPhysicalEntity.getPhysicalEntityDatabase().equals("")) {
            strSQL += "`" + escapeBacktick(dataModelPhysicalEntity.getPhysicalEntityDatabase()) + "`.";
          }

          if (dataModelPhysicalEntity.getPhysicalEntityTableName() != null && !dataModelPhysicalEntity.getPhysicalEntityTableName().equals("")) {
            strSQL += "`" + escapeBacktick(dataModelPhysicalEntity.getPhysicalEntityTableName()) + "` ";
          }

          strSQL += ";";
        }

        if (!strSQLChangeColumn.equals("")) {
          if (strSQL.indexOf("RENAME TO") > -1) {
            strSQL += "\r\n" + strSQLChangeColumn;
          } else {
            strSQL = strSQLChangeColumn;
          }
        } else {
          if (!strSQLPrimaryKey.equals("") && countColumns > 0) {
            strSQL += ", \r\n";
            strSQL += strSQLPrimaryKey + ") ";
          }

          if (countColumns > 0) {
            strSQL += "\r\n) ";
          }

          if (!strSQLPartitionColumn.equals("")) {
            strSQL += "\r\n" + strSQLPartitionColumn + ") ";
          }

          if (dataModelPhysicalEntity.getPhysicalEntityNumBuckets() > 0 && !strSQLBucketColumn.equals("")) {
            strSQL += "\r\n" + strSQLBucketColumn + ") \r\n INTO " + dataModelPhysicalEntity.getPhysicalEntityNumBuckets() + " BUCKETS ";
          }
        }

        if (dataModelPhysicalEntity.getPhysicalEntityStoredAs() != null && !dataModelPhysicalEntity.getPhysicalEntityStoredAs().equals("") && !dataModelPhysicalEntity.getPhysicalEntityStoredAs().equals(dataModelPhysicalEntitySource.getPhysicalEntityStoredAs())) {
          strSQL += "\r\nSTORED AS " + dataModelPhysicalEntity.getPhysicalEntityStoredAs();
        }

        if (dataModelPhysicalEntity.getPhysicalEntityTableProperties() != null && !dataModelPhysicalEntity.getPhysicalEntityTableProperties().equals("") && !dataModelPhysicalEntity.getPhysicalEntityTableProperties().equals(dataModelPhysicalEntitySource.getPhysicalEntityTableProperties())) {
          strSQL += "\r\nTBLPROPERTIES ( ";
          for (String strPhysicalEntityTablePropertiesTmp : dataModelPhysicalEntity.getPhysicalEntityTableProperties().split("\r\n")) {
            if (!strPhysicalEntityTablePropertiesTmp.trim().equals("")) {
              strPhysicalEntityTablePropertiesTmp = strPhysicalEntityTablePropertiesTmp.replace("\n", "").replace("'", "");
              strSQL += "\r\n '" + strPhysicalEntityTablePropertiesTmp.replace("=", "'='") + "'";
            }
          }//end for 

          strSQL += "\r\n)";
        }
      } //end for if hive

      if (mapDestinyConnection.get("tipo-conexao").equals("TERADATA")) {

        if (dataModelPhysicalEntitySource.getPhysicalEntityColumn().size() == 0) {
          strSQL = "CREATE TABLE ";
        } else {
          strSQL = "ALTER TABLE ";
        }

        if (dataModelPhysicalEntity.getPhysicalEntityDatabase() != null && !dataModelPhysicalEntity.getPhysicalEntityDatabase().equals("")) {
          strSQL += "\"" + escapeDoubleQuote(dataModelPhysicalEntity.getPhysicalEntityDatabase()) + "\".";
        }

        if (dataModelPhysicalEntity.getPhysicalEntitySchema() != null && !dataModelPhysicalEntity.getPhysicalEntitySchema().equals("")) {
          strSQL += "\"" + escapeDoubleQuote(dataModelPhysicalEntity.getPhysicalEntitySchema()) + "\".";
        }

        if (dataModelPhysicalEntity.getPhysicalEntityTableName() != null && !dataModelPhysicalEntity.getPhysicalEntityTableName().equals("")) {
          strSQL += "\"" + escapeDoubleQuote(dataModelPhysicalEntity.getPhysicalEntityTableName()) + "\" ";
        }

        int countColumns = 0;
        String strSQLPrimaryKey = "";
        String strSQLComments = "";
        String strSQLChangeColumn = "";
        boolean blnNewColumn = false;
        boolean blnChangeColumnType = false;

        for (DataModelPhysicalEntityColumn physicalEntityColumnSource : dataModelPhysicalEntitySource.getPhysicalEntityColumn()) {
          DataModelPhysicalEntityColumn physicalEntityColumn = dataModelPhysicalEntity.getPhysicalEntityColumn().stream().filter(physicalEntityColumnTmp -> physicalEntityColumnSource.getPhysicalEntityColumnName().toUpperCase().equals(physicalEntityColumnTmp.getPhysicalEntityPreviousColumnName().toUpperCase().trim())).findAny().orElse(null);

          if (physicalEntityColumn == null) {
            strSQLChangeColumn += strSQL + " DROP \"" + escapeDoubleQuote(physicalEntityColumnSource.getPhysicalEntityColumnName()) + "\";\r\n";
          }
        }

        for (DataModelPhysicalEntityColumn physicalEntityColumn : dataModelPhysicalEntity.getPhysicalEntityColumn()) {
          DataModelPhysicalEntityColumn physicalEntityColumnSource = dataModelPhysicalEntitySource.getPhysicalEntityColumn().stream().filter(physicalEntityColumnTmp -> physicalEntityColumn.getPhysicalEntityPreviousColumnName().toUpperCase().trim().equals(physicalEntityColumnTmp.getPhysicalEntityColumnName())).findAny().orElse(null);

          if (physicalEntityColumnSource != null &&
              physicalEntityColumnSource.getPhysicalEntityColumnName().toUpperCase().trim().equals(physicalEntityColumn.getPhysicalEntityColumnName().toUpperCase().trim()) &&
              (physicalEntityColumnSource.getPhysicalEntityColumnDataScale() == physicalEntityColumn.getPhysicalEntityColumnDataScale() ||
               (physicalEntityColumnSource.getPhysicalEntityColumnDataScale() == -1 && physicalEntityColumn.getPhysicalEntityColumnDataScale() == 0)) &&
              physicalEntityColumnSource.getPhysicalEntityColumnDataType().toUpperCase().equals(physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase()) &&
              physicalEntityColumnSource.getPhysicalEntityColumnAutoIncrement().equals(physicalEntityColumn.getPhysicalEntityColumnAutoIncrement()) &&
              physicalEntityColumnSource.getPhysicalEntityColumnKeyType().equals(physicalEntityColumn.getPhysicalEntityColumnKeyType()) &&
              physicalEntityColumnSource.getPhysicalEntityColumnDefaultValue().equals(physicalEntityColumn.getPhysicalEntityColumnDefaultValue()) &&
              physicalEntityColumnSource.getPhysicalEntityColumnComments().equals(physicalEntityColumn.getPhysicalEntityColumnComments()) &&
              physicalEntityColumnSource.getPhysicalEntityColumnBucket().equals(physicalEntityColumn.getPhysicalEntityColumnBucket()) &&
              (physicalEntityColumn.getPhysicalEntityColumnDataScale() <= 0 ? ((physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("CHAR") || physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR") || physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR2")) && physicalEntityColumnSource.getPhysicalEntityColumnDataSize() == physicalEntityColumn.getPhysicalEntityColumnDataSize()) || (!physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("CHAR") && !physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR") && !physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR2")) : physicalEntityColumnSource.getPhysicalEntityColumnDataSize() == physicalEntityColumn.getPhysicalEntityColumnDataSize())) {
            continue;
          }

          if (dataModelPhysicalEntitySource.getPhysicalEntityColumn().size() == 0) {
            if (countColumns == 0) {
              strSQL += "(\r\n";
            } else {
              strSQL += "\r\n, ";
            }
          }

          if (physicalEntityColumnSource != null) { //alterar tipo de coluna

            if (!physicalEntityColumnSource.getPhysicalEntityColumnName().toUpperCase().trim().equals(physicalEntityColumn.getPhysicalEntityColumnName().toUpperCase().trim())) {
              strSQLChangeColumn += strSQL.trim() + " RENAME \"" + escapeDoubleQuote(physicalEntityColumnSource.getPhysicalEntityColumnName().toUpperCase().trim()) + "\" TO \"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName().toUpperCase().trim()) + "\";\r\n ";
            }

            if (physicalEntityColumnSource.getPhysicalEntityColumnDataSize() != physicalEntityColumn.getPhysicalEntityColumnDataSize() || (physicalEntityColumnSource.getPhysicalEntityColumnDataScale() != physicalEntityColumn.getPhysicalEntityColumnDataScale() && physicalEntityColumnSource.getPhysicalEntityColumnDataScale() != -1) || !physicalEntityColumnSource.getPhysicalEntityColumnDataType().toUpperCase().equals(physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase())) {
              strSQLChangeColumn += strSQL + " ADD \"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName().trim()) + "\" ";
              strSQLChangeColumn += physicalEntityColumn.getPhysicalEntityColumnDataType();

              blnChangeColumnType = true;
            }
          } else if (dataModelPhysicalEntitySource.getPhysicalEntityColumn().size() > 0 && physicalEntityColumnSource == null) {

            strSQLChangeColumn += strSQL + " ADD ";

            strSQLChangeColumn += "\"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName().trim()) + "\" ";
            strSQLChangeColumn += physicalEntityColumn.getPhysicalEntityColumnDataType();

            blnNewColumn = true;
          }
          else {
            strSQL += "\"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName().trim()) + "\" ";
            strSQL += physicalEntityColumn.getPhysicalEntityColumnDataType();
          }

          if (physicalEntityColumn.getPhysicalEntityColumnDataScale() > 0) {
            if (physicalEntityColumnSource != null) {
              if (blnChangeColumnType)
                strSQLChangeColumn += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + "," + physicalEntityColumn.getPhysicalEntityColumnDataScale() + ")";
            } else if (!blnChangeColumnType && !blnNewColumn) {
              strSQL += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + "," + physicalEntityColumn.getPhysicalEntityColumnDataScale() + ")";
            } else {
              strSQLChangeColumn += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + "," + physicalEntityColumn.getPhysicalEntityColumnDataScale() + ")";
            }
          } else if (physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("CHAR") ||
                     physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR") ||
                     physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR2")) {

            if (physicalEntityColumnSource != null) {
              if (blnChangeColumnType)
                strSQLChangeColumn += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + ")";
            } else if (!blnChangeColumnType && !blnNewColumn) {
              strSQL += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + ")";
            } else
              strSQLChangeColumn += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + ")";
          }

          if (physicalEntityColumnSource == null) {

            if (!blnChangeColumnType && !blnNewColumn) {

              if (physicalEntityColumn.getPhysicalEntityColumnAutoIncrement().equals("Y")) {
                strSQL += " GENERATED ALWAYS as IDENTITY(START with 1 INCREMENT by 1) ";
              }

              if (physicalEntityColumn.getPhysicalEntityColumnNotNull().equals("Y")) {
                strSQL += " NOT NULL ";
              }

              if (physicalEntityColumn.getPhysicalEntityColumnKeyType().equals("PK") && strSQLPrimaryKey.equals("")) {
                strSQLPrimaryKey = " CONSTRAINT \"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName()) + "_PK_001\" PRIMARY KEY (";
                strSQLPrimaryKey += "\"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName()) + "\"";
              } else if (physicalEntityColumn.getPhysicalEntityColumnKeyType().equals("PK") && !strSQLPrimaryKey.equals("")) {
                strSQLPrimaryKey += ", ";
                strSQLPrimaryKey += "\"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName()) + "\"";
              }

              if (!physicalEntityColumn.getPhysicalEntityColumnDefaultValue().equals("")) {
                strSQL += " DEFAULT " + (physicalEntityColumn.getPhysicalEntityColumnDefaultValue().equals("SYSDATE") ? " " + physicalEntityColumn.getPhysicalEntityColumnDefaultValue() + " " : " '" + escapeLiteral(physicalEntityColumn.getPhysicalEntityColumnDefaultValue()) + "' ");
              }
            } else {

              if (physicalEntityColumn.getPhysicalEntityColumnAutoIncrement().equals("Y")) {
                strSQLChangeColumn += " IDENTITY(1,1) ";
              }

              if (!physicalEntityColumn.getPhysicalEntityColumnAutoIncrement().equals("Y") && physicalEntityColumn.getPhysicalEntityColumnNotNull().equals("Y")) {
                strSQLChangeColumn += " NOT NULL ";
              }

              if (physicalEntityColumn.getPhysicalEntityColumnKeyType().equals("PK")) {
                strSQLChangeColumn += " PRIMARY KEY ";
              }

              if (!physicalEntityColumn.getPhysicalEntityColumnDefaultValue().equals("")) {
                strSQLChangeColumn += " DEFAULT " + (physicalEntityColumn.getPhysicalEntityColumnDefaultValue().equals("GETDATE()") ? " " + physicalEntityColumn.getPhysicalEntityColumnDefaultValue() + " " : " '" + escapeLiteral(physicalEntityColumn.getPhysicalEntityColumnDefaultValue()) + "' ");
              }
            }


          }


          if (!physicalEntityColumn.getPhysicalEntityColumnComments().equals("")) {
            if (strSQLComments.equals("")) {
              strSQLComments = "COMMENT ON COLUMN ";
            } else {
              strSQLComments += "\r\nCOMMENT ON COLUMN ";
            }

            if (dataModelPhysicalEntity.getPhysicalEntitySchema() != null && !dataModelPhysicalEntity.getPhysicalEntitySchema().equals("")) {
              strSQLComments += "\"" + escapeDoubleQuote(dataModelPhysicalEntity.getPhysicalEntitySchema()) + "\".";
            }

            if (dataModelPhysicalEntity.getPhysicalEntityTableName() != null && !dataModelPhysicalEntity.getPhysicalEntityTableName().equals("")) {
              strSQLComments += "\"" + escapeDoubleQuote(dataModelPhysicalEntity.getPhysicalEntityTableName()) + "\".";
            }

            strSQLComments += "\"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName()) + "\" is '" + physicalEntityColumn.getPhysicalEntityColumnComments().replace("'", "''") + "';";
          }

          if (blnChangeColumnType || blnNewColumn) {

            strSQLChangeColumn += ";\r\n ";

            blnNewColumn = false;
            blnChangeColumnType = false;
          }

          countColumns += 1;
        }


        if (dataModelPhysicalEntity.getPhysicalEntityTableName() != null &&
            !dataModelPhysicalEntity.getPhysicalEntityTableName().equals("") &&
            !dataModelPhysicalEntity.getPhysicalEntityTableName().equals(dataModelPhysicalEntitySource.getPhysicalEntityTableName()) &&
            dataModelPhysicalEntitySource.getPhysicalEntityColumn().size() > 0) {
          strSQL = "RENAME TABLE ";

          if (dataModelPhysicalEntitySource.getPhysicalEntityDatabase() != null && !dataModelPhysicalEntitySource.getPhysicalEntityDatabase().equals("")) {
            strSQL += "\"" + escapeDoubleQuote(dataModelPhysicalEntitySource.getPhysicalEntityDatabase()) + "\".";
          }

          if (dataModelPhysicalEntitySource.getPhysicalEntitySchema() != null && !dataModelPhysicalEntitySource.getPhysicalEntitySchema().equals("")) {
            strSQL += "\"" + escapeDoubleQuote(dataModelPhysicalEntitySource.getPhysicalEntitySchema()) + "\".";
          }

          if (dataModelPhysicalEntitySource.getPhysicalEntityTableName() != null && !dataModelPhysicalEntitySource.getPhysicalEntityTableName().equals("")) {
            strSQL += "\"" + escapeDoubleQuote(dataModelPhysicalEntitySource.getPhysicalEntityTableName()) + "\" TO \"" + escapeDoubleQuote(dataModelPhysicalEntity.getPhysicalEntityTableName()) + "\" ;";
          }

        }


        if (!strSQLChangeColumn.equals("")) {
          if (strSQL.indexOf("RENAME ") > -1 && strSQL.indexOf(" TO ") > -1) {
            strSQL += "\r\n" + strSQLChangeColumn;

          } else {
            strSQL = strSQLChangeColumn;
          }
        } else {

          if (!strSQLPrimaryKey.equals("")) {
            strSQL += ", \r\n";
            strSQL += strSQLPrimaryKey + ") ";
          }

          if (countColumns > 0) {
            strSQL += "\r\n);";
          }
        }

        if (!strSQLComments.equals("")) {
          strSQL += "\r\n" + strSQLComments;
        }
      }

      else if (mapDestinyConnection.get("tipo-conexao").equals("ORACLE")) {

        if (dataModelPhysicalEntitySource.getPhysicalEntityColumn().size() == 0) {
          strSQL = "CREATE TABLE ";
        } else {
          strSQL = "ALTER TABLE ";
        }

        if (dataModelPhysicalEntity.getPhysicalEntitySchema() != null && !dataModelPhysicalEntity.getPhysicalEntitySchema().equals("")) {
          strSQL += "\"" + escapeDoubleQuote(dataModelPhysicalEntity.getPhysicalEntitySchema()) + "\".";
        }

        if (dataModelPhysicalEntity.getPhysicalEntityTableName() != null && !dataModelPhysicalEntity.getPhysicalEntityTableName().equals("")) {
          strSQL += "\"" + escapeDoubleQuote(dataModelPhysicalEntity.getPhysicalEntityTableName()) + "\" ";
        }

        int countColumns = 0;
        String strSQLPrimaryKey = "";
        String strSQLComments = "";
        String strSQLChangeColumn = "";
        boolean blnNewColumn = false;
        boolean blnChangeColumnType = false;

        for (DataModelPhysicalEntityColumn physicalEntityColumnSource : dataModelPhysicalEntitySource.getPhysicalEntityColumn()) {
          DataModelPhysicalEntityColumn physicalEntityColumn = dataModelPhysicalEntity.getPhysicalEntityColumn().stream().filter(physicalEntityColumnTmp -> physicalEntityColumnSource.getPhysicalEntityColumnName().toUpperCase().equals(physicalEntityColumnTmp.getPhysicalEntityPreviousColumnName().toUpperCase())).findAny().orElse(null);

          if (physicalEntityColumn == null) {
            strSQLChangeColumn += strSQL + " DROP COLUMN \"" + escapeDoubleQuote(physicalEntityColumnSource.getPhysicalEntityColumnName()) + "\";\r\n";
          }
        }


        for (DataModelPhysicalEntityColumn physicalEntityColumn : dataModelPhysicalEntity.getPhysicalEntityColumn()) {
          DataModelPhysicalEntityColumn physicalEntityColumnSource = dataModelPhysicalEntitySource.getPhysicalEntityColumn().stream().filter(physicalEntityColumnTmp -> physicalEntityColumn.getPhysicalEntityPreviousColumnName().equals(physicalEntityColumnTmp.getPhysicalEntityColumnName())).findAny().orElse(null);

          if (physicalEntityColumnSource != null &&
              physicalEntityColumnSource.getPhysicalEntityColumnName().toUpperCase().equals(physicalEntityColumn.getPhysicalEntityColumnName().toUpperCase()) &&
              (physicalEntityColumnSource.getPhysicalEntityColumnDataScale() == physicalEntityColumn.getPhysicalEntityColumnDataScale() ||
               (physicalEntityColumnSource.getPhysicalEntityColumnDataScale() == -1 && physicalEntityColumn.getPhysicalEntityColumnDataScale() == 0)) &&
              physicalEntityColumnSource.getPhysicalEntityColumnDataType().toUpperCase().equals(physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase()) &&
              physicalEntityColumnSource.getPhysicalEntityColumnAutoIncrement().equals(physicalEntityColumn.getPhysicalEntityColumnAutoIncrement()) &&
              physicalEntityColumnSource.getPhysicalEntityColumnKeyType().equals(physicalEntityColumn.getPhysicalEntityColumnKeyType()) &&
              physicalEntityColumnSource.getPhysicalEntityColumnDefaultValue().equals(physicalEntityColumn.getPhysicalEntityColumnDefaultValue()) &&
              physicalEntityColumnSource.getPhysicalEntityColumnComments().equals(physicalEntityColumn.getPhysicalEntityColumnComments()) &&
              physicalEntityColumnSource.getPhysicalEntityColumnBucket().equals(physicalEntityColumn.getPhysicalEntityColumnBucket()) &&
              (physicalEntityColumn.getPhysicalEntityColumnDataScale() <= 0 ? ((physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("CHAR") || physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR") || physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR2")) && physicalEntityColumnSource.getPhysicalEntityColumnDataSize() == physicalEntityColumn.getPhysicalEntityColumnDataSize()) || (!physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("CHAR") && !physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR") && !physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR2")) : physicalEntityColumnSource.getPhysicalEntityColumnDataSize() == physicalEntityColumn.getPhysicalEntityColumnDataSize())) {
            continue;
          }


          if (dataModelPhysicalEntitySource.getPhysicalEntityColumn().size() == 0) {
            if (countColumns == 0) {
              strSQL += "(\r\n";
            } else {
              strSQL += "\r\n, ";
            }
          }

          if (physicalEntityColumnSource != null) { //alterar tipo de coluna

            if (!physicalEntityColumnSource.getPhysicalEntityColumnName().toUpperCase().equals(physicalEntityColumn.getPhysicalEntityColumnName().toUpperCase())) {
              strSQLChangeColumn += strSQL.trim() + " RENAME COLUMN \"" + escapeDoubleQuote(physicalEntityColumnSource.getPhysicalEntityColumnName()) + "\" TO \"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName()) + "\";\r\n ";
            }

            if (physicalEntityColumnSource.getPhysicalEntityColumnDataSize() != physicalEntityColumn.getPhysicalEntityColumnDataSize() || (physicalEntityColumnSource.getPhysicalEntityColumnDataScale() != physicalEntityColumn.getPhysicalEntityColumnDataScale() && physicalEntityColumnSource.getPhysicalEntityColumnDataScale() != -1 || !physicalEntityColumnSource.getPhysicalEntityColumnDataType().toUpperCase().equals(physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase()))) {
              strSQLChangeColumn += strSQL + " MODIFY \"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName().trim()) + "\" ";
              strSQLChangeColumn += physicalEntityColumn.getPhysicalEntityColumnDataType();

              blnChangeColumnType = true;
            }
          } else if (dataModelPhysicalEntitySource.getPhysicalEntityColumn().size() > 0 && physicalEntityColumnSource == null) {

            strSQLChangeColumn += strSQL + " ADD ";

            strSQLChangeColumn += "\"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName().trim()) + "\" ";
            strSQLChangeColumn += physicalEntityColumn.getPhysicalEntityColumnDataType();

            blnNewColumn = true;
            
          }
          else {
            strSQL += "\"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName().trim()) + "\" ";
            strSQL += physicalEntityColumn.getPhysicalEntityColumnDataType();
          }

          if (physicalEntityColumn.getPhysicalEntityColumnDataScale() > 0) {
            if (physicalEntityColumnSource != null) {
              if (blnChangeColumnType)
                strSQLChangeColumn += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + "," + physicalEntityColumn.getPhysicalEntityColumnDataScale() + ")";
            } else if (!blnChangeColumnType && !blnNewColumn) {
              strSQL += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + "," + physicalEntityColumn.getPhysicalEntityColumnDataScale() + ")";
            } else {
              strSQLChangeColumn += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + "," + physicalEntityColumn.getPhysicalEntityColumnDataScale() + ")";
            }
          } else if (physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("CHAR") ||
                     physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR") ||
                     physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR2")) {

            if (physicalEntityColumnSource != null) {
              if (blnChangeColumnType)
                strSQLChangeColumn += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + ")";
            } else if (!blnChangeColumnType && !blnNewColumn) {
              strSQL += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + ")";
            } else
              strSQLChangeColumn += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + ")";
          }

          if (physicalEntityColumnSource == null) {
            if (physicalEntityColumn.getPhysicalEntityColumnAutoIncrement().equals("Y")) {
              strSQL += " GENERATED ALWAYS as IDENTITY(START with 1 INCREMENT by 1) ";
            }

            if (physicalEntityColumn.getPhysicalEntityColumnNotNull().equals("Y")) {
              strSQL += " NOT NULL ";
            }

            if (physicalEntityColumn.getPhysicalEntityColumnKeyType().equals("PK") && strSQLPrimaryKey.equals("")) {
              strSQLPrimaryKey = " CONSTRAINT \"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName()) + "_PK_001\" PRIMARY KEY (";
              strSQLPrimaryKey += "\"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName()) + "\"";
            } else if (physicalEntityColumn.getPhysicalEntityColumnKeyType().equals("PK") && !strSQLPrimaryKey.equals("")) {
              strSQLPrimaryKey += ", ";
              strSQLPrimaryKey += "\"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName()) + "\"";
            }

            if (!physicalEntityColumn.getPhysicalEntityColumnDefaultValue().equals("")) {
              strSQL += " DEFAULT " + (physicalEntityColumn.getPhysicalEntityColumnDefaultValue().equals("SYSDATE") ? " " + physicalEntityColumn.getPhysicalEntityColumnDefaultValue() + " " : " '" + escapeLiteral(physicalEntityColumn.getPhysicalEntityColumnDefaultValue()) + "' ");
            }

            if (!physicalEntityColumn.getPhysicalEntityColumnComments().equals("")) {
              if (strSQLComments.equals("")) {
                strSQLComments = "COMMENT ON COLUMN ";
              } else {
                strSQLComments += "\r\nCOMMENT ON COLUMN ";
              }

              if (dataModelPhysicalEntity.getPhysicalEntitySchema() != null && !dataModelPhysicalEntity.getPhysicalEntitySchema().equals("")) {
                strSQLComments += "\"" + escapeDoubleQuote(dataModelPhysicalEntity.getPhysicalEntitySchema()) + "\".";
              }

              if (dataModelPhysicalEntity.getPhysicalEntityTableName() != null && !dataModelPhysicalEntity.getPhysicalEntityTableName().equals("")) {
                strSQLComments += "\"" + escapeDoubleQuote(dataModelPhysicalEntity.getPhysicalEntityTableName()) + "\".";
              }

              strSQLComments += "\"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName()) + "\" is '" + physicalEntityColumn.getPhysicalEntityColumnComments().replace("'", "''") + "';";
            }
          }

          if (blnChangeColumnType || blnNewColumn) {

            strSQLChangeColumn += ";\r\n ";

            blnNewColumn = false;
            blnChangeColumnType = false;
          }

          countColumns += 1;
        }


        if (dataModelPhysicalEntity.getPhysicalEntityTableName() != null &&
            !dataModelPhysicalEntity.getPhysicalEntityTableName().equals("") &&
            !dataModelPhysicalEntity.getPhysicalEntityTableName().equals(dataModelPhysicalEntitySource.getPhysicalEntityTableName()) &&
            dataModelPhysicalEntitySource.getPhysicalEntityColumn().size() > 0) {
          strSQL = "RENAME ";

          if (dataModelPhysicalEntitySource.getPhysicalEntityTableName() != null && !dataModelPhysicalEntitySource.getPhysicalEntityTableName().equals("")) {
            strSQL += "\"" + escapeDoubleQuote(dataModelPhysicalEntitySource.getPhysicalEntityTableName()) + "\" TO \"" + escapeDoubleQuote(dataModelPhysicalEntity.getPhysicalEntityTableName()) + "\" ;";
          }

        }


        if (!strSQLChangeColumn.equals("")) {
          if (strSQL.indexOf("RENAME ") > -1 && strSQL.indexOf(" TO ") > -1) {
            strSQL += "\r\n" + strSQLChangeColumn;

          } else {
            strSQL = strSQLChangeColumn;
          }
        } else {

          if (!strSQLPrimaryKey.equals("")) {
            strSQL += ", \r\n";
            strSQL += strSQLPrimaryKey + ") ";
          }

          if (countColumns > 0) {
            strSQL += "\r\n);";
          }
        }

        if (!strSQLComments.equals("")) {
          strSQL += "\r\n" + strSQLComments;
        }

      }


      else if (mapDestinyConnection.get("tipo-conexao").equals("SQL SERVER")) {

        if (dataModelPhysicalEntitySource.getPhysicalEntityColumn().size() == 0) {
          strSQL = "CREATE TABLE ";
        } else {
          strSQL = "ALTER TABLE ";
        }

        if (dataModelPhysicalEntity.getPhysicalEntityDatabase() != null && !dataModelPhysicalEntity.getPhysicalEntityDatabase().equals("")) {
          strSQL += "[" + escapeBracket(dataModelPhysicalEntity.getPhysicalEntityDatabase()) + "].";
        }

        if (dataModelPhysicalEntity.getPhysicalEntitySchema() != null && !dataModelPhysicalEntity.getPhysicalEntitySchema().equals("")) {
          strSQL += "[" + escapeBracket(dataModelPhysicalEntity.getPhysicalEntitySchema()) + "].";
        }

        if (dataModelPhysicalEntity.getPhysicalEntityTableName() != null && !dataModelPhysicalEntity.getPhysicalEntityTableName().equals("")) {
          strSQL += "[" + escapeBracket(dataModelPhysicalEntity.getPhysicalEntityTableName()) + "] ";
        }

        int countColumns = 0;
        String strSQLComments = "";
        String strSQLChangeColumn = "";
        boolean blnNewColumn = false;
        boolean blnChangeColumnType = false;

        for (DataModelPhysicalEntityColumn physicalEntityColumnSource : dataModelPhysicalEntitySource.getPhysicalEntityColumn()) {
          DataModelPhysicalEntityColumn physicalEntityColumn = dataModelPhysicalEntity.getPhysicalEntityColumn().stream().filter(physicalEntityColumnTmp -> physicalEntityColumnSource.getPhysicalEntityColumnName().toUpperCase().equals(physicalEntityColumnTmp.getPhysicalEntityPreviousColumnName().toUpperCase())).findAny().orElse(null);

          if (physicalEntityColumn == null) {
            strSQLChangeColumn += strSQL + " DROP COLUMN [" + escapeBracket(physicalEntityColumnSource.getPhysicalEntityColumnName()) + "];\r\n";
          }
        }


        for (DataModelPhysicalEntityColumn physicalEntityColumn : dataModelPhysicalEntity.getPhysicalEntityColumn()) {
          DataModelPhysicalEntityColumn physicalEntityColumnSource = dataModelPhysicalEntitySource.getPhysicalEntityColumn().stream().filter(physicalEntityColumnTmp -> physicalEntityColumn.getPhysicalEntityPreviousColumnName().equals(physicalEntityColumnTmp.getPhysicalEntityColumnName())).findAny().orElse(null);

          if (physicalEntityColumnSource != null &&
              physicalEntityColumnSource.getPhysicalEntityColumnName().toUpperCase().equals(physicalEntityColumn.getPhysicalEntityColumnName().toUpperCase()) &&
              (physicalEntityColumnSource.getPhysicalEntityColumnDataScale() == physicalEntityColumn.getPhysicalEntityColumnDataScale() ||
               (physicalEntityColumnSource.getPhysicalEntityColumnDataScale() == -1 && physicalEntityColumn.getPhysicalEntityColumnDataScale() == 0)) &&
              physicalEntityColumnSource.getPhysicalEntityColumnDataType().toUpperCase().equals(physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase()) &&
              physicalEntityColumnSource.getPhysicalEntityColumnAutoIncrement().equals(physicalEntityColumn.getPhysicalEntityColumnAutoIncrement()) &&
              physicalEntityColumnSource.getPhysicalEntityColumnKeyType().equals(physicalEntityColumn.getPhysicalEntityColumnKeyType()) &&
              physicalEntityColumnSource.getPhysicalEntityColumnDefaultValue().equals(physicalEntityColumn.getPhysicalEntityColumnDefaultValue()) &&
              physicalEntityColumnSource.getPhysicalEntityColumnComments().equals(physicalEntityColumn.getPhysicalEntityColumnComments()) &&
              physicalEntityColumnSource.getPhysicalEntityColumnBucket().equals(physicalEntityColumn.getPhysicalEntityColumnBucket()) &&
              (physicalEntityColumn.getPhysicalEntityColumnDataScale() <= 0 ? ((physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("CHAR") || physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR") || physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR2")) && physicalEntityColumnSource.getPhysicalEntityColumnDataSize() == physicalEntityColumn.getPhysicalEntityColumnDataSize()) || (!physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("CHAR") && !physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR") && !physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR2")) : physicalEntityColumnSource.getPhysicalEntityColumnDataSize() == physicalEntityColumn.getPhysicalEntityColumnDataSize())) {
            continue;
          }


          if (dataModelPhysicalEntitySource.getPhysicalEntityColumn().size() == 0) {
            if (countColumns == 0) {
              strSQL += "(\r\n";
            } else {
              strSQL += "\r\n, ";
            }
          }

          if (physicalEntityColumnSource != null) { //alterar tipo de coluna

            if (!physicalEntityColumnSource.getPhysicalEntityColumnName().toUpperCase().equals(physicalEntityColumn.getPhysicalEntityColumnName().toUpperCase())) {
              strSQLChangeColumn += "EXEC sp_rename '" + escapeLiteral(strSQL.replace("ALTER TABLE ", "").trim() + ".[" + escapeBracket(physicalEntityColumnSource.getPhysicalEntityColumnName()) + "]") + "', '" + escapeLiteral(physicalEntityColumn.getPhysicalEntityColumnName()) + "', 'COLUMN';\r\n ";
            }

            if (physicalEntityColumnSource.getPhysicalEntityColumnDataSize() != physicalEntityColumn.getPhysicalEntityColumnDataSize() || (physicalEntityColumnSource.getPhysicalEntityColumnDataScale() != physicalEntityColumn.getPhysicalEntityColumnDataScale() && physicalEntityColumnSource.getPhysicalEntityColumnDataScale() != -1 || !physicalEntityColumnSource.getPhysicalEntityColumnDataType().toUpperCase().equals(physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase()))) {
              strSQLChangeColumn += strSQL + " ALTER COLUMN [" + escapeBracket(physicalEntityColumn.getPhysicalEntityColumnName().trim()) + "] ";
              strSQLChangeColumn += physicalEntityColumn.getPhysicalEntityColumnDataType();

              blnChangeColumnType = true;
            }
          } else if (dataModelPhysicalEntitySource.getPhysicalEntityColumn().size() > 0 && physicalEntityColumnSource == null) {

            strSQLChangeColumn += strSQL + " ADD ";

            strSQLChangeColumn += "[" + escapeBracket(physicalEntityColumn.getPhysicalEntityColumnName().trim()) + "] ";
            strSQLChangeColumn += physicalEntityColumn.getPhysicalEntityColumnDataType();

            blnNewColumn = true;
            
          }
          else {
            strSQL += "[" + escapeBracket(physicalEntityColumn.getPhysicalEntityColumnName().trim()) + "] ";
            strSQL += physicalEntityColumn.getPhysicalEntityColumnDataType();
          }

          if (physicalEntityColumn.getPhysicalEntityColumnDataScale() > 0) {
            if (physicalEntityColumnSource != null) {
              if (blnChangeColumnType)
                strSQLChangeColumn += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + "," + physicalEntityColumn.getPhysicalEntityColumnDataScale() + ")";
            } else if (!blnChangeColumnType && !blnNewColumn) {
              strSQL += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + "," + physicalEntityColumn.getPhysicalEntityColumnDataScale() + ")";
            } else {
              strSQLChangeColumn += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + "," + physicalEntityColumn.getPhysicalEntityColumnDataScale() + ")";
            }
          } else if (physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("CHAR") ||
                     physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR") ||
                     physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR2")) {

            if (physicalEntityColumnSource != null) {
              if (blnChangeColumnType)
                strSQLChangeColumn += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + ")";
            } else if (!blnChangeColumnType && !blnNewColumn) {
              strSQL += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + ")";
            } else
              strSQLChangeColumn += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + ")";
          }

          if (physicalEntityColumnSource == null) {
            if (!blnChangeColumnType && !blnNewColumn) {
              if (physicalEntityColumn.getPhysicalEntityColumnAutoIncrement().equals("Y")) {
                strSQL += " IDENTITY(1,1) ";
              }

              if (!physicalEntityColumn.getPhysicalEntityColumnAutoIncrement().equals("Y") && physicalEntityColumn.getPhysicalEntityColumnNotNull().equals("Y")) {
                strSQL += " NOT NULL ";
              }

              if (physicalEntityColumn.getPhysicalEntityColumnKeyType().equals("PK")) {
                strSQL += " PRIMARY KEY ";
              }

              if (!physicalEntityColumn.getPhysicalEntityColumnDefaultValue().equals("")) {
                strSQL += " DEFAULT " + (physicalEntityColumn.getPhysicalEntityColumnDefaultValue().equals("GETDATE()") ? " " + physicalEntityColumn.getPhysicalEntityColumnDefaultValue() + " " : " '" + escapeLiteral(physicalEntityColumn.getPhysicalEntityColumnDefaultValue()) + "' ");
              }
            } else {
              if (physicalEntityColumn.getPhysicalEntityColumnAutoIncrement().equals("Y")) {
                strSQLChangeColumn += " IDENTITY(1,1) ";
              }

              if (!physicalEntityColumn.getPhysicalEntityColumnAutoIncrement().equals("Y") && physicalEntityColumn.getPhysicalEntityColumnNotNull().equals("Y")) {
                strSQLChangeColumn += " NOT NULL ";
              }

              if (physicalEntityColumn.getPhysicalEntityColumnKeyType().equals("PK")) {
                strSQLChangeColumn += " PRIMARY KEY ";
              }

              if (!physicalEntityColumn.getPhysicalEntityColumnDefaultValue().equals("")) {
                strSQLChangeColumn += " DEFAULT " + (physicalEntityColumn.getPhysicalEntityColumnDefaultValue().equals("GETDATE()") ? " " + physicalEntityColumn.getPhysicalEntityColumnDefaultValue() + " " : " '" + escapeLiteral(physicalEntityColumn.getPhysicalEntityColumnDefaultValue()) + "' ");
              }
            }

          }

          if (blnChangeColumnType || blnNewColumn) {

            strSQLChangeColumn += ";\r\n ";

            blnNewColumn = false;
            blnChangeColumnType = false;
          }

          countColumns += 1;
        }


        if (dataModelPhysicalEntity.getPhysicalEntityTableName() != null &&
            !dataModelPhysicalEntity.getPhysicalEntityTableName().equals("") &&
            !dataModelPhysicalEntity.getPhysicalEntityTableName().equals(dataModelPhysicalEntitySource.getPhysicalEntityTableName()) &&
            dataModelPhysicalEntitySource.getPhysicalEntityColumn().size() > 0) {
          strSQL = "SP_RENAME '";

          if (dataModelPhysicalEntitySource.getPhysicalEntityDatabase() != null && !dataModelPhysicalEntitySource.getPhysicalEntityDatabase().equals("")) {
            strSQL += "[" + escapeLiteral(escapeBracket(dataModelPhysicalEntitySource.getPhysicalEntityDatabase())) + "].";
          }

          if (dataModelPhysicalEntitySource.getPhysicalEntitySchema() != null && !dataModelPhysicalEntitySource.getPhysicalEntitySchema().equals("")) {
            strSQL += "[" + escapeLiteral(escapeBracket(dataModelPhysicalEntitySource.getPhysicalEntitySchema())) + "].";
          }

          if (dataModelPhysicalEntitySource.getPhysicalEntityTableName() != null && !dataModelPhysicalEntitySource.getPhysicalEntityTableName().equals("")) {
            strSQL += "[" + escapeLiteral(escapeBracket(dataModelPhysicalEntitySource.getPhysicalEntityTableName())) + "]', '" + escapeLiteral(dataModelPhysicalEntity.getPhysicalEntityTableName()) + "' ;";
          }
        }


        if (!strSQLChangeColumn.equals("")) {
          if (strSQL.indexOf("SP_RENAME") > -1) {
            strSQL += "\r\n" + strSQLChangeColumn;
          } else {
            strSQL = strSQLChangeColumn;
          }
        } else {

          if (countColumns > 0) {
            strSQL += "\r\n);";
          }
        }


        if (!strSQLComments.equals("")) {
          strSQL += "\r\n" + strSQLComments;
        }
      } //end for if sql server

      else if (mapDestinyConnection.get("tipo-conexao").equals("MARIADB") || mapDestinyConnection.get("tipo-conexao").equals("MYSQL")) {

        strSQL = "CREATE TABLE ";

        if (dataModelPhysicalEntity.getPhysicalEntityDatabase() != null && !dataModelPhysicalEntity.getPhysicalEntityDatabase().equals("")) {
          strSQL += "`" + escapeBacktick(dataModelPhysicalEntity.getPhysicalEntityDatabase()) + "`.";
        }

        if (dataModelPhysicalEntity.getPhysicalEntityTableName() != null && !dataModelPhysicalEntity.getPhysicalEntityTableName().equals("")) {
          strSQL += "`" + escapeBacktick(dataModelPhysicalEntity.getPhysicalEntityTableName()) + "` ";
        }


        int countColumns = 0;
        String strSQLPrimaryKey = "";

        for (DataModelPhysicalEntityColumn physicalEntityColumn : dataModelPhysicalEntity.getPhysicalEntityColumn()) {

          if (countColumns == 0) {
            strSQL += "(\r\n";
          } else
            strSQL += "\r\n, ";

          strSQL += "`" + escapeBacktick(physicalEntityColumn.getPhysicalEntityColumnName().trim()) + "` ";

          strSQL += physicalEntityColumn.getPhysicalEntityColumnDataType();

          if (physicalEntityColumn.getPhysicalEntityColumnDataScale() > 0) {

            strSQL += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + "," + physicalEntityColumn.getPhysicalEntityColumnDataScale() + ")";

          } else if (physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("CHAR") ||
                     physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR") ||
                     physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR2")) {

            strSQL += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + ")";
          }

          if (physicalEntityColumn.getPhysicalEntityColumnAutoIncrement().equals("Y")) {
            strSQL += " NOT NULL AUTO_INCREMENT ";
          }

          if (!physicalEntityColumn.getPhysicalEntityColumnAutoIncrement().equals("Y") && physicalEntityColumn.getPhysicalEntityColumnNotNull().equals("Y")) {
            strSQL += " NOT NULL ";
          }

          if (physicalEntityColumn.getPhysicalEntityColumnKeyType().equals("PK") && strSQLPrimaryKey.equals("")) {
            strSQLPrimaryKey = " PRIMARY KEY (`" + escapeBacktick(physicalEntityColumn.getPhysicalEntityColumnName()) + "`";
          } else if (physicalEntityColumn.getPhysicalEntityColumnKeyType().equals("PK")) {
            strSQLPrimaryKey += ",`" + escapeBacktick(physicalEntityColumn.getPhysicalEntityColumnName()) + "`";
          }

          if (!physicalEntityColumn.getPhysicalEntityColumnDefaultValue().equals("")) {
            strSQL += " DEFAULT " + (physicalEntityColumn.getPhysicalEntityColumnDefaultValue().equals("GETDATE()") ? " " + physicalEntityColumn.getPhysicalEntityColumnDefaultValue() + " " : " '" + escapeLiteral(physicalEntityColumn.getPhysicalEntityColumnDefaultValue()) + "' ");
          }

          if (!physicalEntityColumn.getPhysicalEntityColumnComments().equals("")) {
            strSQL += " COMMENT '" + physicalEntityColumn.getPhysicalEntityColumnComments().replace("'", "''") + "' ";
          }

          countColumns += 1;
        }

        if (!strSQLPrimaryKey.equals("")) {
          strSQL += ", \r\n";
          strSQL += strSQLPrimaryKey + ") ";
        }

        if (countColumns > 0) {
          strSQL += "\r\n);";
        }


      } //end for if mysql / mariadb

      else if (mapDestinyConnection.get("tipo-conexao").equals("POSTGRESQL") || mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL") 
               || mapDestinyConnection.get("tipo-conexao").equals("AWS-REDSHIFT")) {

        if (dataModelPhysicalEntitySource.getPhysicalEntityColumn().size() == 0) {
          strSQL = "CREATE TABLE ";
        } else {
          strSQL = "ALTER TABLE ";
        }

        if (dataModelPhysicalEntity.getPhysicalEntityDatabase() != null && !dataModelPhysicalEntity.getPhysicalEntityDatabase().equals("")) {
          strSQL += "\"" + escapeDoubleQuote(dataModelPhysicalEntity.getPhysicalEntityDatabase()) + "\".";
        }

        if (dataModelPhysicalEntity.getPhysicalEntityTableName() != null && !dataModelPhysicalEntity.getPhysicalEntityTableName().equals("")) {
          strSQL += "\"" + escapeDoubleQuote(dataModelPhysicalEntity.getPhysicalEntityTableName()) + "\" ";
        }

        int countColumns = 0;
        String strSQLPrimaryKey = "";
        String strSQLComments = "";
        String strSQLChangeColumn = "";
        boolean blnNewColumn = false;
        boolean blnChangeColumnType = false;

        for (DataModelPhysicalEntityColumn physicalEntityColumnSource : dataModelPhysicalEntitySource.getPhysicalEntityColumn()) {
          DataModelPhysicalEntityColumn physicalEntityColumn = dataModelPhysicalEntity.getPhysicalEntityColumn().stream().filter(physicalEntityColumnTmp -> physicalEntityColumnSource.getPhysicalEntityColumnName().toUpperCase().equals(physicalEntityColumnTmp.getPhysicalEntityPreviousColumnName().toUpperCase())).findAny().orElse(null);

          if (physicalEntityColumn == null) {
            strSQLChangeColumn += strSQL + " DROP COLUMN \"" + escapeDoubleQuote(physicalEntityColumnSource.getPhysicalEntityColumnName()) + "\";\r\n";
          }
        }


        for (DataModelPhysicalEntityColumn physicalEntityColumn : dataModelPhysicalEntity.getPhysicalEntityColumn()) {
          DataModelPhysicalEntityColumn physicalEntityColumnSource = dataModelPhysicalEntitySource.getPhysicalEntityColumn().stream().filter(physicalEntityColumnTmp -> physicalEntityColumn.getPhysicalEntityPreviousColumnName().equals(physicalEntityColumnTmp.getPhysicalEntityColumnName())).findAny().orElse(null);

          if (physicalEntityColumnSource != null &&
              physicalEntityColumnSource.getPhysicalEntityColumnName().toUpperCase().equals(physicalEntityColumn.getPhysicalEntityColumnName().toUpperCase()) &&
              (physicalEntityColumnSource.getPhysicalEntityColumnDataScale() == physicalEntityColumn.getPhysicalEntityColumnDataScale() ||
               (physicalEntityColumnSource.getPhysicalEntityColumnDataScale() == -1 && physicalEntityColumn.getPhysicalEntityColumnDataScale() == 0)) &&
              physicalEntityColumnSource.getPhysicalEntityColumnDataType().toUpperCase().equals(physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase()) &&
              physicalEntityColumnSource.getPhysicalEntityColumnAutoIncrement().equals(physicalEntityColumn.getPhysicalEntityColumnAutoIncrement()) &&
              physicalEntityColumnSource.getPhysicalEntityColumnKeyType().equals(physicalEntityColumn.getPhysicalEntityColumnKeyType()) &&
              physicalEntityColumnSource.getPhysicalEntityColumnDefaultValue().equals(physicalEntityColumn.getPhysicalEntityColumnDefaultValue()) &&
              physicalEntityColumnSource.getPhysicalEntityColumnComments().equals(physicalEntityColumn.getPhysicalEntityColumnComments()) &&
              physicalEntityColumnSource.getPhysicalEntityColumnBucket().equals(physicalEntityColumn.getPhysicalEntityColumnBucket()) &&
              (physicalEntityColumn.getPhysicalEntityColumnDataScale() <= 0 ? ((physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("CHAR") || physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR") || physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR2")) && physicalEntityColumnSource.getPhysicalEntityColumnDataSize() == physicalEntityColumn.getPhysicalEntityColumnDataSize()) || (!physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("CHAR") && !physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR") && !physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR2")) : physicalEntityColumnSource.getPhysicalEntityColumnDataSize() == physicalEntityColumn.getPhysicalEntityColumnDataSize())) {
            continue;
          }


          if (dataModelPhysicalEntitySource.getPhysicalEntityColumn().size() == 0) {
            if (countColumns == 0) {
              strSQL += "(\r\n";
            } else {
              strSQL += "\r\n, ";
            }
          }

          if (physicalEntityColumnSource != null) { //alterar tipo de coluna

            if (!physicalEntityColumnSource.getPhysicalEntityColumnName().toUpperCase().equals(physicalEntityColumn.getPhysicalEntityColumnName().toUpperCase())) {
              strSQLChangeColumn += strSQL.trim() + " RENAME COLUMN \"" + escapeDoubleQuote(physicalEntityColumnSource.getPhysicalEntityColumnName()) + "\" TO \"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName()) + "\" ;\r\n ";
            }

            if (physicalEntityColumnSource.getPhysicalEntityColumnDataSize() != physicalEntityColumn.getPhysicalEntityColumnDataSize() || (physicalEntityColumnSource.getPhysicalEntityColumnDataScale() != physicalEntityColumn.getPhysicalEntityColumnDataScale() && physicalEntityColumnSource.getPhysicalEntityColumnDataScale() != -1 || !physicalEntityColumnSource.getPhysicalEntityColumnDataType().toUpperCase().equals(physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase()))) {
              strSQLChangeColumn += strSQL + " ALTER COLUMN \"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName().trim()) + "\" TYPE ";
              strSQLChangeColumn += physicalEntityColumn.getPhysicalEntityColumnDataType();

              blnChangeColumnType = true;
            }
          } else if (dataModelPhysicalEntitySource.getPhysicalEntityColumn().size() > 0 && physicalEntityColumnSource == null) {

            strSQLChangeColumn += strSQL + " ADD ";

            strSQLChangeColumn += "\"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName().trim()) + "\" ";
            strSQLChangeColumn += physicalEntityColumn.getPhysicalEntityColumnDataType();

            blnNewColumn = true;
            
          }
          else {
            strSQL += "\"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName().trim()) + "\" ";
            strSQL += physicalEntityColumn.getPhysicalEntityColumnDataType();
          }

          if (physicalEntityColumn.getPhysicalEntityColumnDataScale() > 0) {
            if (physicalEntityColumnSource != null) {
              if (blnChangeColumnType)
                strSQLChangeColumn += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + "," + physicalEntityColumn.getPhysicalEntityColumnDataScale() + ")";
            } else if (!blnChangeColumnType && !blnNewColumn) {
              strSQL += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + "," + physicalEntityColumn.getPhysicalEntityColumnDataScale() + ")";
            } else {
              strSQLChangeColumn += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + "," + physicalEntityColumn.getPhysicalEntityColumnDataScale() + ")";
            }
          } else if (physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("CHAR") ||
                     physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR") ||
                     physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR2")) {

            if (physicalEntityColumnSource != null) {
              if (blnChangeColumnType)
                strSQLChangeColumn += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + ")";
            } else if (!blnChangeColumnType && !blnNewColumn) {
              strSQL += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + ")";
            } else
              strSQLChangeColumn += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + ")";
          }
          
           if (physicalEntityColumnSource == null) {
            if (!blnChangeColumnType && !blnNewColumn) {

              if (physicalEntityColumn.getPhysicalEntityColumnAutoIncrement().equals("Y")) {
                strSQL += " GENERATED ALWAYS as IDENTITY(START with 1 INCREMENT by 1) ";
              }

              if (!physicalEntityColumn.getPhysicalEntityColumnAutoIncrement().equals("Y") && physicalEntityColumn.getPhysicalEntityColumnNotNull().equals("Y")) {
                strSQL += " NOT NULL ";
              }                            
              
              if (physicalEntityColumn.getPhysicalEntityColumnKeyType().equals("PK") && strSQLPrimaryKey.equals("")) {
                strSQLPrimaryKey = " PRIMARY KEY (\"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName()) + "\"";
              } else if (physicalEntityColumn.getPhysicalEntityColumnKeyType().equals("PK")) {
                strSQLPrimaryKey += ",\"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName()) + "\"";
              }

              if (!physicalEntityColumn.getPhysicalEntityColumnDefaultValue().equals("")) {
                strSQL += " DEFAULT " + ((physicalEntityColumn.getPhysicalEntityColumnDefaultValue().toLowerCase().equals("current_timestamp") || physicalEntityColumn.getPhysicalEntityColumnDefaultValue().toLowerCase().equals("current_date")) ? " " + physicalEntityColumn.getPhysicalEntityColumnDefaultValue() + " " : " '" + escapeLiteral(physicalEntityColumn.getPhysicalEntityColumnDefaultValue()) + "' ");
              }
              
            } else {
              
              if (physicalEntityColumn.getPhysicalEntityColumnAutoIncrement().equals("Y")) {
                strSQLChangeColumn += " GENERATED ALWAYS as IDENTITY(START with 1 INCREMENT by 1) ";
              }

              if (!physicalEntityColumn.getPhysicalEntityColumnAutoIncrement().equals("Y") && physicalEntityColumn.getPhysicalEntityColumnNotNull().equals("Y")) {
                strSQLChangeColumn += " NOT NULL ";
              }                            
              
              if (physicalEntityColumn.getPhysicalEntityColumnKeyType().equals("PK") && strSQLPrimaryKey.equals("")) {
                strSQLPrimaryKey = " PRIMARY KEY (\"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName()) + "\"";
              } else if (physicalEntityColumn.getPhysicalEntityColumnKeyType().equals("PK")) {
                strSQLPrimaryKey += ",\"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName()) + "\"";
              }
              
              if (!physicalEntityColumn.getPhysicalEntityColumnDefaultValue().equals("")) {
                strSQLChangeColumn += " DEFAULT " + ((physicalEntityColumn.getPhysicalEntityColumnDefaultValue().toLowerCase().equals("current_timestamp") || physicalEntityColumn.getPhysicalEntityColumnDefaultValue().toLowerCase().equals("current_date")) ? " " + physicalEntityColumn.getPhysicalEntityColumnDefaultValue() + " " : " '" + escapeLiteral(physicalEntityColumn.getPhysicalEntityColumnDefaultValue()) + "' ");
              }
            }
            
          } //end if new column or change types

          if (!physicalEntityColumn.getPhysicalEntityColumnComments().equals("")) {
            if (strSQLComments.equals("")) {
              strSQLComments = "COMMENT ON COLUMN ";
            } else {
              strSQLComments += "\r\nCOMMENT ON COLUMN ";
            }

            if (dataModelPhysicalEntity.getPhysicalEntitySchema() != null && !dataModelPhysicalEntity.getPhysicalEntitySchema().equals("")) {
              strSQLComments += "\"" + escapeDoubleQuote(dataModelPhysicalEntity.getPhysicalEntitySchema()) + "\".";
            }

            if (dataModelPhysicalEntity.getPhysicalEntityTableName() != null && !dataModelPhysicalEntity.getPhysicalEntityTableName().equals("")) {
              strSQLComments += "\"" + escapeDoubleQuote(dataModelPhysicalEntity.getPhysicalEntityTableName()) + "\".";
            }

            strSQLComments += "\"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName()) + "\" is '" + physicalEntityColumn.getPhysicalEntityColumnComments().replace("'", "''") + "';";
          }

          if (blnChangeColumnType || blnNewColumn) {

            strSQLChangeColumn += ";\r\n ";

            blnNewColumn = false;
            blnChangeColumnType = false;
          }

          countColumns += 1;
        }


        if (dataModelPhysicalEntity.getPhysicalEntityTableName() != null &&
            !dataModelPhysicalEntity.getPhysicalEntityTableName().equals("") &&
            !dataModelPhysicalEntity.getPhysicalEntityTableName().equals(dataModelPhysicalEntitySource.getPhysicalEntityTableName()) &&
            dataModelPhysicalEntitySource.getPhysicalEntityColumn().size() > 0) {
          strSQL = "ALTER TABLE ";

          if (dataModelPhysicalEntitySource.getPhysicalEntityDatabase() != null && !dataModelPhysicalEntitySource.getPhysicalEntityDatabase().equals("")) {
            strSQL += "\"" + escapeDoubleQuote(dataModelPhysicalEntitySource.getPhysicalEntityDatabase()) + "\".";
          }

          if (dataModelPhysicalEntitySource.getPhysicalEntitySchema() != null && !dataModelPhysicalEntitySource.getPhysicalEntitySchema().equals("")) {
            strSQL += "\"" + escapeDoubleQuote(dataModelPhysicalEntitySource.getPhysicalEntitySchema()) + "\".";
          }

          if (dataModelPhysicalEntitySource.getPhysicalEntityTableName() != null && !dataModelPhysicalEntitySource.getPhysicalEntityTableName().equals("")) {
            strSQL += "\"" + escapeDoubleQuote(dataModelPhysicalEntitySource.getPhysicalEntityTableName()) + "\" RENAME TO \"" + escapeDoubleQuote(dataModelPhysicalEntity.getPhysicalEntityTableName()) + "\" ;";
          }

        }


        if (!strSQLChangeColumn.equals("")) {
          if (strSQL.indexOf("RENAME TO") > -1) {
            strSQL += "\r\n" + strSQLChangeColumn;

          } else {
            strSQL = strSQLChangeColumn;
          }
        } else {

          if (!strSQLPrimaryKey.equals("")) {
            strSQL += ", \r\n";
            strSQL += strSQLPrimaryKey + ") ";
          }

          if (countColumns > 0) {
            strSQL += "\r\n);";
          }
        }

        if (!strSQLComments.equals("")) {
          strSQL += "\r\n" + strSQLComments;
        }                    
      } //end for if postgresql


    } catch (Exception ex) {
      logger.error("Error - " + ex.toString());
      dataModelPhysicalEntity.setMessage("Error - " + ex.toString());
    }

    if (strSQL.indexOf("ALTER TABLE") > -1 && strSQL.indexOf("CHANGE") == -1 &&
        strSQL.indexOf("MODIFY") == -1 && strSQL.indexOf("ALTER COLUMN") == -1 &&
        strSQL.indexOf("RENAME TO") == -1 && strSQL.indexOf(" ADD ") == -1 &&
        strSQL.indexOf(" DROP ") == -1 && strSQL.indexOf("REPLACE COLUMNS") == -1 &&
        strSQL.indexOf("RENAME ") == -1 && strSQL.indexOf(" TO ") == -1) {
      strSQL = "You have no changes to apply to this table.";
    }

    dataModelPhysicalEntity.setDdl(strSQL);

    String strReturn = gson.toJson(dataModelPhysicalEntity);

    return strReturn;
  }

  private String escapeLiteral(String value) {
    return value.replace("'", "''");
  }

  private String escapeBacktick(String name) {
    return name.replace("`", "``");
  }

  private String escapeDoubleQuote(String name) {
    return name.replace("\"", "\"\"");
  }

  private String escapeBracket(String name) {
    return name.replace("]", "]]");
  }

}
