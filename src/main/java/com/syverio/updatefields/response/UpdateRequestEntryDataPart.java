/*
 * Holds the data part of one entry response: lists of ids, tIds and business object categories, a
 * raw extIDMap, and a list of sub-id maps. Every field is stored and returned as given, with no
 * copy, default or check, so each getter returns null until its setter is called.
 */
package com.syverio.updatefields.response;

import java.util.List;
import java.util.Map;

public class UpdateRequestEntryDataPart {
		private List<String> busObjCats;
		private List<String> tIds;
		private Map extIDMap;
		
		private List<String> ids;
		private List<Map<Object, Object>> subIdMap;
		public List<String> gettIds() {
			return tIds;
		}
		public void settIds(List<String> tIds) {
			this.tIds = tIds;
		}
		public Map getExtIDMap() {
			return extIDMap;
		}
		public void setExtIDMap(Map extIDMap) {
			this.extIDMap = extIDMap;
		}
		public List<String> getIds() {
			return ids;
		}
		public void setIds(List<String> ids) {
			this.ids = ids;
		}
		public List<Map<Object, Object>> getSubIdMap() {
			return subIdMap;
		}
		public void setSubIdMap(List<Map<Object, Object>> subIdMap) {
			this.subIdMap = subIdMap;
		}
		public List<String> getBusObjCats() {
			return busObjCats;
		}
		public void setBusObjCats(List<String> busObjCats) {
			this.busObjCats = busObjCats;
		}
}
