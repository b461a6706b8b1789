/* Run in each page the app shows; the page reaches the app through window.dict. Nothing more to set up. */
void 0;
