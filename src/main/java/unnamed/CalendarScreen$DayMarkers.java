package unnamed;

/**
 * Parallel arrays indexed by slot, with room for 50 marked days. Slots 0..markerCount-1 are in
 * use.
 */
public final class CalendarScreen$DayMarkers {
   public int[] dayKeys;
   public int[] colors;
   public int[] colorValues;
   public int[] markerTypes;
   public byte markerCount;
   private final CalendarScreen owner;

   public CalendarScreen$DayMarkers(CalendarScreen owner) {
      this.owner = owner;
      this.dayKeys = new int[50];
      this.colors = new int[50];
      this.colorValues = new int[50];
      this.markerTypes = new int[50];
      this.markerCount = 0;
   }

   // Only days inside the owner's visible range are stored
   public final void addMarker(int dateKey, int value, int type) {
      if (dateKey >= this.owner.rangeStart) {
         if (dateKey <= this.owner.rangeEnd) {

            int slot = -1;

            for (int i = 0; i < this.markerCount; ++i) {
               if (this.dayKeys[i] == dateKey) {
                  slot = i;
                  break;
               }
            }

            if (slot == -1) {
               slot = this.markerCount++;
            }

            this.dayKeys[slot] = dateKey;
            this.colorValues[slot] = value;
            this.markerTypes[slot] = type;
            switch (type) {
               case 0:
                  this.colors[slot] = 16777215;
                  return;
               default:
                  return;
               case 1:
                  this.colors[slot] = 255;
                  return;
               case 2:
                  this.colors[slot] = 16711680;
                  return;
               case 3:
                  this.colors[slot] = 698715;
                  return;
               case 4:
                  this.colors[slot] = 13158600;
            }
         }
      }
   }

   public final void clearMarkers() {
      for (int i = 0; i < 50; i++) {
         this.dayKeys[i] = 0;
         this.colors[i] = 0;
         this.colorValues[i] = 0;
      }

      this.markerCount = 0;
   }

   public final int getMarkerColor(int day, int month, int year) {
      return this.findMarkerType(day + (month << 8) + (year << 16));
   }

   /**
    * Linear scan. A day without a marker reports type 4, which drawGrid draws as a plain cell.
    */
   private int findMarkerType(int dateKey) {
      for (int i = 0; i < this.markerCount; i++) {
         if (this.dayKeys[i] == dateKey) {
            return this.markerTypes[i];
         }
      }

      return 4;
   }
}
