package dk.nornevo;

/** aapt-generated file to provide compiled in resources */
public final class R {

	public static final class anim {
		public static final int nornevo_fade_in = 0x7f04000d;
		public static final int nornevo_fade_out = 0x7f04000e;
		public static final int nornevo_slide_down = 0x7f04000f;
		public static final int nornevo_slide_in_left = 0x7f040010;
		public static final int nornevo_slide_in_right = 0x7f040011;
		public static final int nornevo_slide_in_right_partial = 0x7f040012;
		public static final int nornevo_slide_out_left = 0x7f040013;
		public static final int nornevo_slide_out_right = 0x7f040014;
		public static final int nornevo_slide_out_right_partial = 0x7f040015;
		public static final int nornevo_slide_up = 0x7f040016;
	}

	public static final class attr {
		/** The collapsed size of the content panel, measured as a percentage from the left.
@see #SlideMenu_contentCollapsed
*/
		public static final int contentCollapsed=0x7f010000;
		/** If true, the drawing cache will be enabled for the collapsed content if the sliding panel
	can't be seen.
@see #SlideMenu_useDrawingCache
*/
		public static final int useDrawingCache=0x7f010001;
		/** Drawable to use as the "thumb" switch. */
		public static final int thumb=0x7f010002;
		/** Drawable to use as the "track" that the switch thumb slides within. */
		public static final int track=0x7f010003;
		/** Text to use when the switch is in the checked/"on" state. */
		public static final int textOn=0x7f010004;
		/** Text to use when the switch is in the unchecked/"off" state. */
		public static final int textOff=0x7f010005;
		/** Amount of padding on either side of the thumb text. */
		public static final int thumbTextPadding=0x7f010006;
		/** TextAppearance style for text displayed on the switch thumb. */
		public static final int switchTextAppearance=0x7f010007;
		/** Minimum width for the switch component */
		public static final int switchMinWidth=0x7f010008;
		/** Minimum space between the switch and caption text */
		public static final int switchPadding=0x7f010009;
		/**  Default style for switch. 
*/
		public static final int switchStyle=0x7f01000a;
		/** horizontal space between child views
@see #FlowLayout_horizontalSpacing
*/
		public static final int horizontalSpacing=0x7f01000b;
		/** vertical space between child views */
		public static final int verticalSpacing=0x7f01000c;
		/** how to orient the children */
		public static final int orientation=0x7f01000d;
		/** If true, rows/columns will be debugged
@see #FlowLayout_debugDraw
*/
		public static final int debugDraw=0x7f01000e;
		/** If true, then a line break will occur before the view.
@see #FlowLayout_LayoutParams_layout_newLine
*/
		public static final int layout_newLine=0x7f01000f;
		/** horizontal space between child views. Value used to override
      FlowLayout_horizontalSpacing values.
@see #FlowLayout_LayoutParams_layout_horizontalSpacing
*/
		public static final int layout_horizontalSpacing=0x7f010010;
		/** vertical space between child views. Value used to override FlowLayout_verticalSpacing
      values. */
		public static final int layout_verticalSpacing=0x7f010011;
	 }

	public static final class color {
		public static final int nornevo_background = 0x7f060002;
		public static final int nornevo_primary = 0x7f060000;
		public static final int nornevo_primary_pressed = 0x7f060001;
		public static final int nornevo_primary_text = 0x7f060003;
	}

	public static final class drawable {
		public static final int btn_check_holo_dark = 0x7f02000c;
		public static final int btn_check_holo_light = 0x7f02000d;
		public static final int btn_check_label_background = 0x7f02000e;
		public static final int btn_check_off_disable_focused_holo_dark = 0x7f02000f;
		public static final int btn_check_off_disable_focused_holo_light = 0x7f020010;
		public static final int btn_check_off_disable_holo_dark = 0x7f020011;
		public static final int btn_check_off_disable_holo_light = 0x7f020012;
		public static final int btn_check_off_disabled_focused_holo_dark = 0x7f020013;
		public static final int btn_check_off_disabled_focused_holo_light = 0x7f020014;
		public static final int btn_check_off_disabled_holo_dark = 0x7f020015;
		public static final int btn_check_off_disabled_holo_light = 0x7f020016;
		public static final int btn_check_off_focused_holo_dark = 0x7f020017;
		public static final int btn_check_off_focused_holo_light = 0x7f020018;
		public static final int btn_check_off_holo_dark = 0x7f020019;
		public static final int btn_check_off_holo_light = 0x7f02001a;
		public static final int btn_check_off_pressed_holo_dark = 0x7f02001b;
		public static final int btn_check_off_pressed_holo_light = 0x7f02001c;
		public static final int btn_check_on_disabled_focused_holo_dark = 0x7f02001d;
		public static final int btn_check_on_disabled_focused_holo_light = 0x7f02001e;
		public static final int btn_check_on_disabled_holo_dark = 0x7f02001f;
		public static final int btn_check_on_disabled_holo_light = 0x7f020020;
		public static final int btn_check_on_focused_holo_dark = 0x7f020021;
		public static final int btn_check_on_focused_holo_light = 0x7f020022;
		public static final int btn_check_on_holo_dark = 0x7f020023;
		public static final int btn_check_on_holo_light = 0x7f020024;
		public static final int btn_check_on_pressed_holo_dark = 0x7f020025;
		public static final int btn_check_on_pressed_holo_light = 0x7f020026;
		public static final int nornevo_clickable_background = 0x7f0200a1;
		public static final int nornevo_cornerbox = 0x7f0200a2;
		/**  used in tabhost for highlighting current selected tab 
     */
		public static final int nornevo_tab_indicator_holo = 0x7f0200a3;
		public static final int switch_bg_disabled_holo_dark = 0x7f0200b7;
		public static final int switch_bg_disabled_holo_light = 0x7f0200b8;
		public static final int switch_bg_focused_holo_dark = 0x7f0200b9;
		public static final int switch_bg_focused_holo_light = 0x7f0200ba;
		public static final int switch_bg_holo_dark = 0x7f0200bb;
		public static final int switch_bg_holo_light = 0x7f0200bc;
		public static final int switch_inner_holo_dark = 0x7f0200bd;
		public static final int switch_inner_holo_light = 0x7f0200be;
		public static final int switch_thumb_activated_holo_dark = 0x7f0200bf;
		public static final int switch_thumb_activated_holo_light = 0x7f0200c0;
		public static final int switch_thumb_disabled_holo_dark = 0x7f0200c1;
		public static final int switch_thumb_disabled_holo_light = 0x7f0200c2;
		public static final int switch_thumb_holo_dark = 0x7f0200c3;
		public static final int switch_thumb_holo_light = 0x7f0200c4;
		public static final int switch_thumb_pressed_holo_dark = 0x7f0200c5;
		public static final int switch_thumb_pressed_holo_light = 0x7f0200c6;
		public static final int switch_track_holo_dark = 0x7f0200c7;
		public static final int switch_track_holo_light = 0x7f0200c8;
	}

	public static final class id {
		public static final int horizontal = 0x7f050000;
		public static final int nornevo_tab_title = 0x7f050081;
		public static final int vertical = 0x7f050001;
	}

	public static final class layout {
		public static final int nornevo_section_list_item_container = 0x7f030034;
		public static final int nornevo_tab_indicator = 0x7f030035;
		public static final int nornevo_tabhost = 0x7f030036;
	}

	public static final class string {
		public static final int nornevo_service_dialog_network_button_dismiss = 0x7f070003;
		public static final int nornevo_service_dialog_network_button_settings = 0x7f070002;
		public static final int nornevo_service_dialog_network_message = 0x7f070001;
		public static final int nornevo_service_dialog_network_title = 0x7f070000;
		public static final int switch_off = 0x7f070005;
		public static final int switch_on = 0x7f070004;
	}

	public static final class style {
		/**  Switch styles 
*/
		public static final int Widget_Holo_CompoundButton_Switch = 0x7f080002;
		public static final int Widget_Holo_Light_CompoundButton_Switch = 0x7f080003;
		public static final int nornevo_holo_checkbox_light = 0x7f080004;
		public static final int nornevo_switch_text = 0x7f080001;
		public static final int nornevo_tab_title = 0x7f080000;
	}

	public static final class styleable {
		/** Attributes that can be used with a FlowLayout_LayoutParams.
    <p>Includes the following attributes:</p>
    <table>
     <colgroup align="left" />
     <colgroup align="left" />
     <tr><th>Attribute</th><th>Description</th></tr>
     <tr><td><code>{@link #FlowLayout_LayoutParams_layout_horizontalSpacing dk.nornevo:layout_horizontalSpacing}</code></td><td>horizontal space between child views.</td></tr>
     <tr><td><code>{@link #FlowLayout_LayoutParams_layout_newLine dk.nornevo:layout_newLine}</code></td><td>If true, then a line break will occur before the view.</td></tr>
     <tr><td><code>{@link #FlowLayout_LayoutParams_layout_verticalSpacing dk.nornevo:layout_verticalSpacing}</code></td><td>vertical space between child views.</td></tr>
     </table>
     @see #FlowLayout_LayoutParams_layout_horizontalSpacing
     @see #FlowLayout_LayoutParams_layout_newLine
     @see #FlowLayout_LayoutParams_layout_verticalSpacing
   */
		public static final int[] FlowLayout_LayoutParams = {
			0x7f01000f, 0x7f010010, 0x7f010011
		};
		/**
		  <p>This symbol is the offset where the {@link dk.nornevo.R.attr#layout_horizontalSpacing}
		  attribute's value can be found in the {@link #FlowLayout_LayoutParams} array.

         <p>This corresponds to the global attribute resource symbol {@link dk.nornevo.R.attr#layout_horizontalSpacing}.

         @attr description
          horizontal space between child views. Value used to override
      FlowLayout_horizontalSpacing values.
         */
		public static final int FlowLayout_LayoutParams_layout_horizontalSpacing = 1;
		/**
		  <p>This symbol is the offset where the {@link dk.nornevo.R.attr#layout_newLine}
		  attribute's value can be found in the {@link #FlowLayout_LayoutParams} array.

         <p>This corresponds to the global attribute resource symbol {@link dk.nornevo.R.attr#layout_newLine}.

         @attr description
          If true, then a line break will occur before the view.
         */
		public static final int FlowLayout_LayoutParams_layout_newLine = 0;
		/**
		  <p>This symbol is the offset where the {@link dk.nornevo.R.attr#layout_verticalSpacing}
		  attribute's value can be found in the {@link #FlowLayout_LayoutParams} array.

         <p>This corresponds to the global attribute resource symbol {@link dk.nornevo.R.attr#layout_verticalSpacing}.

         @attr description
          vertical space between child views. Value used to override FlowLayout_verticalSpacing
      values.
         */
		public static final int FlowLayout_LayoutParams_layout_verticalSpacing = 2;
		/** Attributes that can be used with a SlideMenu.
    <p>Includes the following attributes:</p>
    <table>
     <colgroup align="left" />
     <colgroup align="left" />
     <tr><th>Attribute</th><th>Description</th></tr>
     <tr><td><code>{@link #SlideMenu_contentCollapsed dk.nornevo:contentCollapsed}</code></td><td>The collapsed size of the content panel, measured as a percentage from the left.</td></tr>
     <tr><td><code>{@link #SlideMenu_useDrawingCache dk.nornevo:useDrawingCache}</code></td><td>If true, the drawing cache will be enabled for the collapsed content if the sliding panel
	can't be seen.</td></tr>
     </table>
     @see #SlideMenu_contentCollapsed
     @see #SlideMenu_useDrawingCache
   */
		public static final int[] SlideMenu = {
			0x7f010000, 0x7f010001
		};
		/**
		  <p>This symbol is the offset where the {@link dk.nornevo.R.attr#contentCollapsed}
		  attribute's value can be found in the {@link #SlideMenu} array.

         <p>This corresponds to the global attribute resource symbol {@link dk.nornevo.R.attr#contentCollapsed}.

         @attr description
          The collapsed size of the content panel, measured as a percentage from the left.
         */
		public static final int SlideMenu_contentCollapsed = 0;
		/**
		  <p>This symbol is the offset where the {@link dk.nornevo.R.attr#useDrawingCache}
		  attribute's value can be found in the {@link #SlideMenu} array.

         <p>This corresponds to the global attribute resource symbol {@link dk.nornevo.R.attr#useDrawingCache}.

         @attr description
          If true, the drawing cache will be enabled for the collapsed content if the sliding panel
	can't be seen.
         */
		public static final int SlideMenu_useDrawingCache = 1;
		/** Attributes that can be used with a Switch.
    <p>Includes the following attributes:</p>
    <table>
     <colgroup align="left" />
     <colgroup align="left" />
     <tr><th>Attribute</th><th>Description</th></tr>
     <tr><td><code>{@link #Switch_switchMinWidth dk.nornevo:switchMinWidth}</code></td><td>Minimum width for the switch component</td></tr>
     <tr><td><code>{@link #Switch_switchPadding dk.nornevo:switchPadding}</code></td><td>Minimum space between the switch and caption text</td></tr>
     <tr><td><code>{@link #Switch_switchTextAppearance dk.nornevo:switchTextAppearance}</code></td><td>TextAppearance style for text displayed on the switch thumb.</td></tr>
     <tr><td><code>{@link #Switch_textOff dk.nornevo:textOff}</code></td><td>Text to use when the switch is in the unchecked/"off" state.</td></tr>
     <tr><td><code>{@link #Switch_textOn dk.nornevo:textOn}</code></td><td>Text to use when the switch is in the checked/"on" state.</td></tr>
     <tr><td><code>{@link #Switch_thumb dk.nornevo:thumb}</code></td><td>Drawable to use as the "thumb" switch.</td></tr>
     <tr><td><code>{@link #Switch_thumbTextPadding dk.nornevo:thumbTextPadding}</code></td><td>Amount of padding on either side of the thumb text.</td></tr>
     <tr><td><code>{@link #Switch_track dk.nornevo:track}</code></td><td>Drawable to use as the "track" that the switch thumb slides within.</td></tr>
     </table>
     @see #Switch_switchMinWidth
     @see #Switch_switchPadding
     @see #Switch_switchTextAppearance
     @see #Switch_textOff
     @see #Switch_textOn
     @see #Switch_thumb
     @see #Switch_thumbTextPadding
     @see #Switch_track
   */
		public static final int[] Switch = {
			0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005,
			0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009
		};
		/**
		  <p>This symbol is the offset where the {@link dk.nornevo.R.attr#switchMinWidth}
		  attribute's value can be found in the {@link #Switch} array.

         <p>This corresponds to the global attribute resource symbol {@link dk.nornevo.R.attr#switchMinWidth}.

         @attr description
          Minimum width for the switch component
         */
		public static final int Switch_switchMinWidth = 6;
		/**
		  <p>This symbol is the offset where the {@link dk.nornevo.R.attr#switchPadding}
		  attribute's value can be found in the {@link #Switch} array.

         <p>This corresponds to the global attribute resource symbol {@link dk.nornevo.R.attr#switchPadding}.

         @attr description
          Minimum space between the switch and caption text
         */
		public static final int Switch_switchPadding = 7;
		/**
		  <p>This symbol is the offset where the {@link dk.nornevo.R.attr#switchTextAppearance}
		  attribute's value can be found in the {@link #Switch} array.

         <p>This corresponds to the global attribute resource symbol {@link dk.nornevo.R.attr#switchTextAppearance}.

         @attr description
          TextAppearance style for text displayed on the switch thumb.
         */
		public static final int Switch_switchTextAppearance = 5;
		/**
		  <p>This symbol is the offset where the {@link dk.nornevo.R.attr#textOff}
		  attribute's value can be found in the {@link #Switch} array.

         <p>This corresponds to the global attribute resource symbol {@link dk.nornevo.R.attr#textOff}.

         @attr description
          Text to use when the switch is in the unchecked/"off" state.
         */
		public static final int Switch_textOff = 3;
		/**
		  <p>This symbol is the offset where the {@link dk.nornevo.R.attr#textOn}
		  attribute's value can be found in the {@link #Switch} array.

         <p>This corresponds to the global attribute resource symbol {@link dk.nornevo.R.attr#textOn}.

         @attr description
          Text to use when the switch is in the checked/"on" state.
         */
		public static final int Switch_textOn = 2;
		/**
		  <p>This symbol is the offset where the {@link dk.nornevo.R.attr#thumb}
		  attribute's value can be found in the {@link #Switch} array.

         <p>This corresponds to the global attribute resource symbol {@link dk.nornevo.R.attr#thumb}.

         @attr description
          Drawable to use as the "thumb" switch.
         */
		public static final int Switch_thumb = 0;
		/**
		  <p>This symbol is the offset where the {@link dk.nornevo.R.attr#thumbTextPadding}
		  attribute's value can be found in the {@link #Switch} array.

         <p>This corresponds to the global attribute resource symbol {@link dk.nornevo.R.attr#thumbTextPadding}.

         @attr description
          Amount of padding on either side of the thumb text.
         */
		public static final int Switch_thumbTextPadding = 4;
		/**
		  <p>This symbol is the offset where the {@link dk.nornevo.R.attr#track}
		  attribute's value can be found in the {@link #Switch} array.

         <p>This corresponds to the global attribute resource symbol {@link dk.nornevo.R.attr#track}.

         @attr description
          Drawable to use as the "track" that the switch thumb slides within.
         */
		public static final int Switch_track = 1;
		/** Attributes that can be used with a Theme.
     @see #Theme_switchStyle
   */
		public static final int[] Theme = {
			0x7f01000a
		};
		/**
		  <p>This symbol is the offset where the {@link dk.nornevo.R.attr#switchStyle}
		  attribute's value can be found in the {@link #Theme} array.

         <p>This corresponds to the global attribute resource symbol {@link dk.nornevo.R.attr#switchStyle}.

         @attr description
           Default style for switch. 
         */
		public static final int Theme_switchStyle = 0;
		/** Attributes that can be used with a FlowLayout.
    <p>Includes the following attributes:</p>
    <table>
     <colgroup align="left" />
     <colgroup align="left" />
     <tr><th>Attribute</th><th>Description</th></tr>
     <tr><td><code>{@link #FlowLayout_debugDraw dk.nornevo:debugDraw}</code></td><td>If true, rows/columns will be debugged</td></tr>
     <tr><td><code>{@link #FlowLayout_horizontalSpacing dk.nornevo:horizontalSpacing}</code></td><td>horizontal space between child views</td></tr>
     <tr><td><code>{@link #FlowLayout_orientation dk.nornevo:orientation}</code></td><td>how to orient the children</td></tr>
     <tr><td><code>{@link #FlowLayout_verticalSpacing dk.nornevo:verticalSpacing}</code></td><td>vertical space between child views</td></tr>
     </table>
     @see #FlowLayout_debugDraw
     @see #FlowLayout_horizontalSpacing
     @see #FlowLayout_orientation
     @see #FlowLayout_verticalSpacing
   */
		public static final int[] FlowLayout = {
			0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e
		};
		/**
		  <p>This symbol is the offset where the {@link dk.nornevo.R.attr#horizontalSpacing}
		  attribute's value can be found in the {@link #FlowLayout} array.

         <p>This corresponds to the global attribute resource symbol {@link dk.nornevo.R.attr#horizontalSpacing}.

         @attr description
          horizontal space between child views
         */
		public static final int FlowLayout_horizontalSpacing = 0;
		/**
		  <p>This symbol is the offset where the {@link dk.nornevo.R.attr#verticalSpacing}
		  attribute's value can be found in the {@link #FlowLayout} array.

         <p>This corresponds to the global attribute resource symbol {@link dk.nornevo.R.attr#verticalSpacing}.

         @attr description
          vertical space between child views
         */
		public static final int FlowLayout_verticalSpacing = 1;
		/**
		  <p>This symbol is the offset where the {@link dk.nornevo.R.attr#debugDraw}
		  attribute's value can be found in the {@link #FlowLayout} array.

         <p>This corresponds to the global attribute resource symbol {@link dk.nornevo.R.attr#debugDraw}.

         @attr description
          If true, rows/columns will be debugged
         */
		public static final int FlowLayout_debugDraw = 3;
		/**
		  <p>This symbol is the offset where the {@link dk.nornevo.R.attr#orientation}
		  attribute's value can be found in the {@link #FlowLayout} array.

         <p>This corresponds to the global attribute resource symbol {@link dk.nornevo.R.attr#orientation}.

         @attr description
          how to orient the children
         */
		public static final int FlowLayout_orientation = 2;
		public static final int[] Android = {
			0x01010095, 0x01010096, 0x01010097, 0x01010098,
			0x01010099, 0x0101009a, 0x0101009b
		};
		/**
		  <p>This symbol is the offset where the {@link android.R.attr#textSize}
		  attribute's value can be found in the {@link #Android} array.

         <p>This corresponds to the global attribute resource symbol {@link android.R.attr#textSize}.

         @attr description
          Size of the text. Recommended dimension type for text is "sp" for scaled-pixels (example: 15sp).
         */
		public static final int Android_android_textSize = 0;
		/**
		  <p>This symbol is the offset where the {@link android.R.attr#typeface}
		  attribute's value can be found in the {@link #Android} array.

         <p>This corresponds to the global attribute resource symbol {@link android.R.attr#typeface}.

         @attr description
          Default text typeface.
         */
		public static final int Android_android_typeface = 1;
		/**
		  <p>This symbol is the offset where the {@link android.R.attr#textStyle}
		  attribute's value can be found in the {@link #Android} array.

         <p>This corresponds to the global attribute resource symbol {@link android.R.attr#textStyle}.

         @attr description
          Default text typeface style.
         */
		public static final int Android_android_textStyle = 2;
		/**
		  <p>This symbol is the offset where the {@link android.R.attr#textColor}
		  attribute's value can be found in the {@link #Android} array.

         <p>This corresponds to the global attribute resource symbol {@link android.R.attr#textColor}.

         @attr description
          Color of text (usually same as colorForeground).
         */
		public static final int Android_android_textColor = 3;
		/**
		  <p>This symbol is the offset where the {@link android.R.attr#textColorHighlight}
		  attribute's value can be found in the {@link #Android} array.

         <p>This corresponds to the global attribute resource symbol {@link android.R.attr#textColorHighlight}.

         @attr description
          Color of highlighted text.
         */
		public static final int Android_android_textColorHighlight = 4;
		/**
		  <p>This symbol is the offset where the {@link android.R.attr#textColorHint}
		  attribute's value can be found in the {@link #Android} array.

         <p>This corresponds to the global attribute resource symbol {@link android.R.attr#textColorHint}.

         @attr description
          Color of hint text (displayed when the field is empty).
         */
		public static final int Android_android_textColorHint = 5;
		/**
		  <p>This symbol is the offset where the {@link android.R.attr#textColorLink}
		  attribute's value can be found in the {@link #Android} array.

         <p>This corresponds to the global attribute resource symbol {@link android.R.attr#textColorLink}.

         @attr description
          Color of link text (URLs).
         */
		public static final int Android_android_textColorLink = 6;
	 }
}
